/*
 * Carries one user notification: a title, a body, the name of the source service and four
 * lifecycle timestamps. The SerializedName annotations map JSON keys to fields for Gson. Parceling
 * stores each date as epoch milliseconds, with -1 standing for null. getIconResource picks a
 * drawable from the service name.
 */
package com.gallelor.sanitap.wrapper;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.gallelor.sanitap.R;

import java.util.Date;

public class Notification implements Parcelable {

    public int id;
    public String title;
    public String body;
    @SerializedName("service_name")
    public String serviceName;

    @SerializedName("created_at")
    public Date createdDate;

    @SerializedName("delivered_at")
    public Date receivedDate;

    @SerializedName("read_at")
    public Date readedDate;

    @SerializedName("trashed_at")
    public Date trashedDate;

    /**
     * Reads back what writeToParcel wrote, in the same order. A stored time that is not positive,
     * including the -1 marker, leaves the date null.
     */
    protected Notification(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
        serviceName = in.readString();
        long time = in.readLong();
        if (time > 0) {
            createdDate = new Date(time);
        }
        time = in.readLong();
        if (time > 0) {
            receivedDate = new Date(time);
        }
        time = in.readLong();
        if (time > 0) {
            readedDate = new Date(time);
        }
        time = in.readLong();
        if (time > 0) {
            trashedDate = new Date(time);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(serviceName);
        // -1 marks a null date; the Parcel constructor turns any non-positive value back into
        // null.
        dest.writeLong(this.createdDate != null ? this.createdDate.getTime() : -1);
        dest.writeLong(this.receivedDate != null ? this.receivedDate.getTime() : -1);
        dest.writeLong(this.readedDate != null ? this.readedDate.getTime() : -1);
        dest.writeLong(this.trashedDate != null ? this.trashedDate.getTime() : -1);
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * Starts from the launcher icon. The service name must exactly match one of the listed labels;
     * "Sanitap" keeps the default, and an unknown name also keeps it but logs the name at verbose
     * level.
     */
    public int getIconResource() {
        int ret = R.drawable.ic_launcher;

        // A switch on a String compares with equals, so matching is case-sensitive.
        switch (serviceName) {
            case "Lucky":
                ret = R.drawable.lucky_icon;
                break;
            case "Pronto Soccorso":
                ret = R.drawable.ic_emergency_rooms_icon;
                break;
            case "Guardia Medica":
                ret = R.drawable.ic_emergency_medics_icon;
                break;
            case "Case di Riposo":
                ret = R.drawable.ic_retirement_home;
                break;
            case "4 Zampe":
                ret = R.drawable.ic_dogs;
                break;
            case "Steward in Tasca":
                ret = R.drawable.stewart;
                break;
            case "Prenotazioni":
                ret = R.drawable.reservations_icon_disabled;
                break;
            case "Referti":
                ret = R.drawable.ic_reports_icon;
                break;
            case "Farmacie":
                ret = R.drawable.pharmacy_icon;
                break;
            case "Medici di Base":
                ret = R.drawable.medics_icon;
                break;
            case "Pagamenti":
                ret = R.drawable.payments_icon;
                break;
            case "Sanitap":
                break;
            default:
                Log.v("Notification", "Request icon for " + serviceName);
                break;
        }

        return ret;
    }
}
