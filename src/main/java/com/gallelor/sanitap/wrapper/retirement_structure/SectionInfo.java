/*
 * Common base for groups and info entries: it reads name, caption and type from JSON or from a
 * Parcel and writes them back in that order. The type goes through the parcel as its wire string
 * and is mapped back by fromValue.
 */
package com.gallelor.sanitap.wrapper.retirement_structure;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SectionInfo implements Parcelable {

    public enum SectionType {
        GROUP("group"),
        STRING("string"),
        TEXT("text"),
        INTEGER("integer"),
        SINGLE_CHOICE("singlechoice"),
        MULTIPLE_CHOICE("multiplechoice"),
        GEOLOCATION("geolocation"),
        CURRENCY("currency"),
        /**
         * OTHER has a null wire string, so fromValue never matches it directly. Writing OTHER
         * stores null, which reads back as OTHER.
         */
        OTHER(null);

        private String _value;

        SectionType(String value) {
            this._value = value;
        }

        /**
         * Scans every constant in turn. An unknown or null string gives OTHER; for example "date"
         * maps to OTHER.
         */
        public static SectionType fromValue(String value) {
            for(SectionType type : SectionType.values()) {
                if(type._value != null && type._value.equals(value))
                    return type;
            }

            return SectionType.OTHER;
        }
    }

    public String name;
    public String caption;
    public SectionType type;

    protected SectionInfo(JSONObject json) throws JSONException {
        this.name = json.getString("name");
        this.caption = json.getString("caption");
        // type is required in the JSON even though unknown strings map to OTHER.
        this.type = SectionType.fromValue(json.getString("type"));
    }

    protected SectionInfo(Parcel in) {
        this.name = in.readString();
        this.caption = in.readString();
        this.type = SectionType.fromValue(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.caption);
        parcel.writeString(this.type._value);
    }
}
