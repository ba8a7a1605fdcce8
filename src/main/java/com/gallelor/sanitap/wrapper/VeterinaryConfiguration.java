/*
 * Turns one configuration JSON object into three parts: the active field descriptions, the list of
 * offices and the search option lists. It also carries the whole tree between Android components
 * as a Parcelable. fromJSON builds the outer object by delegating to the nested types' own
 * fromJSON methods, except for Field, which it builds inline from the active entries. Each type
 * has a Parcel constructor that reads values in exactly the order its writeToParcel writes them.
 * The outer Parcel constructor relies on the CREATOR of each nested type to rebuild the lists and
 * the search options.
 */
package com.gallelor.sanitap.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VeterinaryConfiguration implements Parcelable {

    /**
     * Holds only the entries whose flag_attivo was 1, so it can be shorter than the source array.
     */
    public ArrayList<Field> availableFields;
    public ArrayList<VeterinaryOffice> offices;
    public SearchOptions searchOptions;

    /**
     * Private, so instances come only from fromJSON or from a Parcel; the fields stay null until
     * fromJSON assigns them.
     */
    private VeterinaryConfiguration() {

    }

    /**
     * Reads the field list, then the office list, then the search options, the same order
     * writeToParcel uses. Changing the order on one side only would misread every later value.
     */
    protected VeterinaryConfiguration(Parcel in) {
        availableFields = in.createTypedArrayList(Field.CREATOR);
        offices = in.createTypedArrayList(VeterinaryOffice.CREATOR);
        searchOptions = in.readParcelable(SearchOptions.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.availableFields);
        parcel.writeTypedList(this.offices);
        // Read back by readParcelable with the SearchOptions class loader, which finds
        // SearchOptions.CREATOR.
        parcel.writeParcelable(this.searchOptions, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any missing key or wrong type throws JSONException, so a partly built configuration is never
     * returned.
     */
    public static VeterinaryConfiguration fromJSON(JSONObject json) throws JSONException {
        VeterinaryConfiguration ret = new VeterinaryConfiguration();

        // Each array element wraps the real object under a key with the same name as the array,
        // hence the second getJSONObject call.
        JSONArray fieldsDescription = json.getJSONArray("veterinaria_description");
        ret.availableFields = new ArrayList<>(fieldsDescription.length());
        for(int i = 0; i < fieldsDescription.length(); i++) {
            JSONObject fieldJSON = fieldsDescription.getJSONObject(i).getJSONObject("veterinaria_description");
            // Only a flag of exactly 1 keeps the entry. For example, three entries flagged 1, 0, 1
            // give a list of two Fields.
            if(fieldJSON.getInt("flag_attivo") == 1) {
                Field field = new Field(
                        fieldJSON.getString("campo_norm"),
                        fieldJSON.getString("descrizione")
                );

                ret.availableFields.add(field);
            }
        }

        JSONArray offices = json.getJSONArray("servizio_adozione_veterinaria");
        ret.offices = new ArrayList<>(offices.length());
        for(int i = 0; i < offices.length(); i++) {
            // Offices use the same wrapping as the field descriptions, but every office is kept,
            // with no active flag check.
            JSONObject officeJSON = offices.getJSONObject(i).getJSONObject("servizio_adozione_veterinaria");
            ret.offices.add(VeterinaryOffice.fromJSON(officeJSON));
        }

        // The search_options object is required; if it is absent the whole parse fails.
        ret.searchOptions = VeterinaryConfiguration.SearchOptions.fromJSON(json.getJSONObject("search_options"));

        return ret;
    }

    public static final Creator<VeterinaryConfiguration> CREATOR = new Creator<VeterinaryConfiguration>() {
        @Override
        public VeterinaryConfiguration createFromParcel(Parcel in) {
            return new VeterinaryConfiguration(in);
        }

        @Override
        public VeterinaryConfiguration[] newArray(int size) {
            return new VeterinaryConfiguration[size];
        }
    };

    public static class VeterinaryOffice implements Parcelable {

        /**
         * Taken from the id key; every other field below is a string copied from its own JSON key.
         */
        public int id;
        public String code;
        public String description;
        public String director;
        public String phoneNumber;
        public String email;
        public String city;
        public String address;
        public String civicNumber;
        public String province;
        public String cap;

        private VeterinaryOffice() {

        }

        /**
         * Reads id first as an int, then ten strings in the same order writeToParcel writes them.
         */
        protected VeterinaryOffice(Parcel in) {
            this.id = in.readInt();
            this.code = in.readString();
            this.description = in.readString();
            this.director = in.readString();
            this.phoneNumber = in.readString();
            this.email = in.readString();
            this.city = in.readString();
            this.address = in.readString();
            this.civicNumber = in.readString();
            this.province = in.readString();
            this.cap = in.readString();
        }

        /**
         * All eleven keys are required; the first one that is missing throws JSONException.
         */
        public static VeterinaryOffice fromJSON(JSONObject json) throws JSONException {
            VeterinaryOffice ret = new VeterinaryOffice();

            ret.id = json.getInt("id");
            ret.code = json.getString("codice");
            ret.description = json.getString("descrizione");
            ret.director = json.getString("responsabile");
            ret.phoneNumber = json.getString("telefono");
            ret.email = json.getString("email");
            ret.city = json.getString("comune");
            ret.address = json.getString("indirizzo");
            ret.civicNumber = json.getString("civico");
            ret.province = json.getString("provincia");
            ret.cap = json.getString("cap");
            return  ret;
        }

        public static final Creator<VeterinaryOffice> CREATOR = new Creator<VeterinaryOffice>() {
            @Override
            public VeterinaryOffice createFromParcel(Parcel in) {
                return new VeterinaryOffice(in);
            }

            @Override
            public VeterinaryOffice[] newArray(int size) {
                return new VeterinaryOffice[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.id);
            parcel.writeString(this.code);
            parcel.writeString(this.description);
            parcel.writeString(this.director);
            parcel.writeString(this.phoneNumber);
            parcel.writeString(this.email);
            parcel.writeString(this.city);
            parcel.writeString(this.address);
            parcel.writeString(this.civicNumber);
            parcel.writeString(this.province);
            parcel.writeString(this.cap);
        }

        /**
         * Builds address, civic number, city and province as one line with no space before the
         * parenthesis, for example "Via Roma 5, Torino(TO)". String concatenation prints any null
         * field as "null".
         */
        public String getFullAddress() {
            return this.address + " " + this.civicNumber + ", " + this.city + "(" + this.province + ")";
        }
    }

    public static class SearchOptions implements Parcelable {

        public ArrayList<String> sizes;
        public ArrayList<String> pelts;
        public ArrayList<String> ages;
        public ArrayList<String> races;

        private SearchOptions() {

        }

        protected SearchOptions(Parcel in) {
            this.sizes = in.createStringArrayList();
            this.pelts = in.createStringArrayList();
            this.ages = in.createStringArrayList();
            this.races = in.createStringArrayList();
        }

        /**
         * All four arrays must be present. Each element is read with getString, and the order
         * within each list follows the JSON array.
         */
        public static SearchOptions fromJSON(JSONObject json) throws JSONException {
            SearchOptions ret = new SearchOptions();

            JSONArray values = json.getJSONArray("taglia");
            ret.sizes = new ArrayList<>(values.length());
            for(int i = 0; i < values.length(); i++) {
                ret.sizes.add(values.getString(i));
            }

            values = json.getJSONArray("mantello");
            ret.pelts = new ArrayList<>(values.length());
            for(int i = 0; i < values.length(); i++) {
                ret.pelts.add(values.getString(i));
            }

            values = json.getJSONArray("eta");
            ret.ages = new ArrayList<>(values.length());
            for(int i = 0; i < values.length(); i++) {
                ret.ages.add(values.getString(i));
            }

            values = json.getJSONArray("razza");
            ret.races = new ArrayList<>(values.length());
            for(int i = 0; i < values.length(); i++) {
                ret.races.add(values.getString(i));
            }

            return  ret;
        }

        public static final Creator<SearchOptions> CREATOR = new Creator<SearchOptions>() {
            @Override
            public SearchOptions createFromParcel(Parcel in) {
                return new SearchOptions(in);
            }

            @Override
            public SearchOptions[] newArray(int size) {
                return new SearchOptions[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The four lists are written in the same order the Parcel constructor reads them with
            // createStringArrayList.
            parcel.writeStringList(this.sizes);
            parcel.writeStringList(this.pelts);
            parcel.writeStringList(this.ages);
            parcel.writeStringList(this.races);
        }
    }


    /**
     * key comes from campo_norm and value from descrizione of an active description entry.
     */
    public static class Field implements Parcelable {

        public String key;
        public String value;

        /**
         * Public, unlike the other nested types, because fromJSON in the outer class builds Fields
         * directly.
         */
        public Field(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Reads key then value, the order writeToParcel uses.
         */
        protected Field(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }

        public static final Creator<Field> CREATOR = new Creator<Field>() {
            @Override
            public Field createFromParcel(Parcel in) {
                return new Field(in);
            }

            @Override
            public Field[] newArray(int size) {
                return new Field[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.key);
            parcel.writeString(this.value);
        }
    }
}
