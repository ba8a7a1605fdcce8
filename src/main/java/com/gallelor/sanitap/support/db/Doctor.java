/*
 * Doctor record that is built from a database cursor row or passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the fields in the same fixed order,
 * and that order must stay in step. extractOpenTime turns a JSON object's opening hours into a
 * Java-serialized String array that can be stored as a byte blob.
 */
package com.gallelor.sanitap.support.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallelor.sanitap.support.utils.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Doctor implements Parcelable {
    public int code;
    public String firstName;
    public String lastName;
    public String kind;
    public boolean favorite;
    /**
     * availableSlot and totalSlot are not filled by createFromCursor and stay 0 unless set
     * elsewhere.
     */
    public int availableSlot;
    public int totalSlot;

    protected Doctor() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(kind);
        // The boolean travels as a byte, 1 or 0, and is read back as true for any non-zero value.
        parcel.writeByte((byte) (favorite ? 1 : 0));
        parcel.writeInt(availableSlot);
        parcel.writeInt(totalSlot);
    }

    public static final Parcelable.Creator<Doctor> CREATOR
            = new Parcelable.Creator<Doctor>() {
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    /**
     * Reads must follow exactly the order used in writeToParcel.
     */
    protected Doctor(Parcel in) {
        code = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        kind = in.readString();
        favorite = in.readByte() != 0;
        availableSlot = in.readInt();
        totalSlot = in.readInt();
    }

    public static Doctor createFromCursor(Cursor c) {
        Doctor ret = new Doctor();

        // Each named column must be in the cursor's projection.
        ret.code = c.getInt(c.getColumnIndex("code"));
        ret.firstName = c.getString(c.getColumnIndex("first_name"));
        ret.lastName = c.getString(c.getColumnIndex("last_name"));
        ret.kind = c.getString(c.getColumnIndex("kind"));
        // Only the stored value 1 counts as favorite; 0 or 2 both give false.
        ret.favorite = c.getInt(c.getColumnIndex("favorite")) == 1;

        return ret;
    }

    public static byte[] extractOpenTime(JSONObject v) throws JSONException {
        // Eleven entries in a fixed order; a missing key becomes a null entry, so readers must
        // rely on position, not on length or content.
        String[] os = new String[]{
                JSONUtils.getSafeString(v, "lunmattina", null),
                JSONUtils.getSafeString(v, "lunpom", null),
                JSONUtils.getSafeString(v, "marmattina", null),
                JSONUtils.getSafeString(v, "marpom", null),
                JSONUtils.getSafeString(v, "mermattina", null),
                JSONUtils.getSafeString(v, "merpom", null),
                JSONUtils.getSafeString(v, "giomattina", null),
                JSONUtils.getSafeString(v, "giopom", null),
                JSONUtils.getSafeString(v, "venmattina", null),
                JSONUtils.getSafeString(v, "venpom", null),
                JSONUtils.getSafeString(v, "sabmattina", null)
        };

        // Stays null if serialization throws, so callers may get null instead of a blob.
        byte[] ret = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(os);
            oos.close();

            ret = bos.toByteArray();
        } catch (Exception ignored) {
        }
        return ret;
    }

    public String fullName() {
        return "Dott. " + firstName + " " + lastName;
    }
}
