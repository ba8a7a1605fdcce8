/*
 * Builds a two-level view of a structure's detail sections from a flat JSON array. Each "group"
 * entry opens an InfoGroup, and the entries that follow become its Info items. Info decodes its
 * value into typed objects according to its SectionType. Groups and infos are kept both as ordered
 * lists and in maps by name; only the lists are parceled, and the maps are rebuilt from them on
 * reading. Getters look up fixed group and info names and read the first value, and services()
 * merges three value lists into a set it computes once.
 */
package com.gallelor.sanitap.wrapper.retirement_structure;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetirementStructureInfo implements Parcelable {

    public static class InfoGroup extends SectionInfo {

        public static class Info extends SectionInfo {

            /**
             * Each element's type depends on type: String for STRING and TEXT, Integer for
             * INTEGER, Double for CURRENCY, choice captions, or a LatLng for GEOLOCATION. The list
             * is empty when the JSON value was null.
             */
            public List<Object> values = new ArrayList<>();

            private Info(JSONObject json) throws JSONException {
                super(json);
            }

            /**
             * Reads the SectionInfo fields first, so type is known before choosing the class
             * loader. GEOLOCATION values need the LatLng loader to rebuild the parcelable
             * position.
             */
            protected Info(Parcel in) {
                super(in);

                try {
                    if (this.type != SectionType.GEOLOCATION) {
                        in.readList(this.values, Object.class.getClassLoader());
                    } else {
                        in.readList(this.values, LatLng.class.getClassLoader());
                    }
                }
                catch(java.lang.Exception ignore) { Log.v("",""); }
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                super.writeToParcel(parcel, i);
                try {
                    // writeList stores each element with its own type tag, so Strings, Integers,
                    // Doubles and the LatLng parcelable come back as the same types.
                    parcel.writeList(this.values);
                }
                catch (Exception ignore) {
                    Log.e("","");
                }
            }

            private void addValue(Object value) {
                this.values.add(value);
            }

            /**
             * Decodes the "value" key according to the type parsed by the SectionInfo constructor;
             * name, caption and type must be present or JSONException is thrown.
             */
            public static Info fromJSON(JSONObject json) throws JSONException {
                Info ret = new Info(json);

                switch(ret.type) {
                    case STRING:
                    case TEXT:
                        if(!json.isNull("value"))
                            ret.addValue(json.getString("value"));
                        break;
                    case INTEGER:
                        if(!json.isNull("value"))
                            ret.addValue(json.getInt("value"));
                        break;
                    case CURRENCY:
                        if(!json.isNull("value"))
                            ret.addValue(json.getDouble("value"));
                        break;
                    case SINGLE_CHOICE:
                    case MULTIPLE_CHOICE:
                        // Uses the first option whose type is "choices" to map each numeric key to
                        // its caption. The break ignores any later "choices" options. For example,
                        // [{value:1,caption:"A"},{value:3,caption:"B"}] gives 1 to "A" and 3 to
                        // "B".
                        SparseArray<Object> availableValue = null;
                        {
                            JSONArray options = json.getJSONArray("options");
                            JSONObject option;

                            for(int i = 0; i < options.length(); i++) {
                                option = options.getJSONObject(i);

                                if (option.getString("type").equals("choices")) {
                                    JSONArray values = option.getJSONArray("value");

                                    availableValue = new SparseArray<>(values.length());

                                    for(int j = 0; j < values.length(); j++) {
                                        JSONObject value = values.getJSONObject(j);
                                        availableValue.put(value.getInt("value"), value.get("caption"));
                                    }

                                    break;
                                }
                            }
                        }

                        int[] selectedValuesIndex = null;

                        if(ret.type == SectionType.SINGLE_CHOICE) {
                            if(json.isNull("value"))
                                System.out.print("null");
                            else {
                                // optInt falls back to -1 when the value cannot be read as a
                                // number. A value of 2 or "2" becomes key 2, while free text is
                                // stored as is.
                                int index = json.optInt("value", -1);
                                if (index >= 0)
                                    selectedValuesIndex = new int[]{json.getInt("value")};
                                else
                                    ret.addValue(json.getString("value"));
                            }
                        } else {
                            // For multiple choice, value must be an array of integer keys; an
                            // empty array selects nothing.
                            JSONArray values = json.getJSONArray("value");
                            selectedValuesIndex = new int[values.length()];

                            for(int i = 0; i < values.length(); i++) {
                                selectedValuesIndex[i] = values.getInt(i);
                            }
                        }

                        // Replaces each selected key with its caption, in the order of the
                        // selection. A key missing from the map adds null, because SparseArray.get
                        // returns null. Nothing is added when no "choices" option exists.
                        if(availableValue != null && selectedValuesIndex != null) {
                            for (int index : selectedValuesIndex) {
                                ret.addValue(availableValue.get(index));
                            }
                        }
                        break;
                    case GEOLOCATION:
                        // The value object must hold both lat and lon.
                        LatLng position = new LatLng(
                                json.getJSONObject("value").getDouble("lat"),
                                json.getJSONObject("value").getDouble("lon")
                        );

                        ret.addValue(position);
                        break;
                    // Unknown types are only logged, and their value list stays empty.
                    case OTHER:
                        Log.e("RetirementStructureInfo", "Unknown info type " + json.getString("type"));
                }

                return ret;
            }

            public static final Creator<Info> CREATOR = new Creator<Info>() {
                @Override
                public Info createFromParcel(Parcel in) {
                    return new Info(in);
                }

                @Override
                public Info[] newArray(int size) {
                    return new Info[size];
                }
            };

        }

        /**
         * The list keeps every info in JSON order. The map is keyed by name, so when names repeat
         * only the last info is found by getInfo.
         */
        private List<Info> _infos;
        private Map<String, Info> _infosMap;

        protected InfoGroup(JSONObject json) throws JSONException {
            super(json);
            this._infos = new ArrayList<>();
            this._infosMap = new HashMap<>();
        }

        /**
         * Only the list is parceled, so the name map is rebuilt from it here.
         */
        protected InfoGroup(Parcel in) {
            super(in);
            this._infos = in.createTypedArrayList(Info.CREATOR);
            this._infosMap = new HashMap<>();

            for(Info info : this._infos) {
                this._infosMap.put(info.name, info);
            }
        }

        public List<Info> getInfos() {
            return this._infos;
        }

        public Info getInfo(String name) {
            return this._infosMap.get(name);
        }

        /**
         * Updates the list and the map together, so both indexes stay in step.
         */
        public void addInfo(Info info) {
            this._infos.add(info);
            this._infosMap.put(info.name, info);
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeTypedList(this._infos);
        }

        public static final Creator<InfoGroup> CREATOR = new Creator<InfoGroup>() {
            @Override
            public InfoGroup createFromParcel(Parcel in) {
                return new InfoGroup(in);
            }

            @Override
            public InfoGroup[] newArray(int size) {
                return new InfoGroup[size];
            }
        };
    }

    public List<InfoGroup> infoGroups;
    public Map<String, InfoGroup> infoGroupsMap;
    /**
     * Filled on the first call to services() and reused after that.
     */
    private Set<String> _services;

    /**
     * Duplicate group names keep the last group in the map, matching how fromJSON fills it.
     */
    protected RetirementStructureInfo(Parcel in) {
        this.infoGroups = in.createTypedArrayList(InfoGroup.CREATOR);

        this.infoGroupsMap = new HashMap<>(this.infoGroups.size());
        for(InfoGroup infoGroup : this.infoGroups) {
            this.infoGroupsMap.put(infoGroup.name, infoGroup);
        }
    }

    public static final Creator<RetirementStructureInfo> CREATOR = new Creator<RetirementStructureInfo>() {
        @Override
        public RetirementStructureInfo createFromParcel(Parcel in) {
            return new RetirementStructureInfo(in);
        }

        @Override
        public RetirementStructureInfo[] newArray(int size) {
            return new RetirementStructureInfo[size];
        }
    };


    public InfoGroup getGroup(String name) {
        return this.infoGroupsMap.get(name);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        Log.i("writeToParcel", "Data size " + parcel.dataSize());

        parcel.writeTypedList(this.infoGroups);
    }

    private RetirementStructureInfo() {
        this.infoGroups = new ArrayList<>();
        this.infoGroupsMap = new HashMap<>();
    }

    /**
     * Entries before the first group have no currentGroup and are dropped. Each group's name is
     * taken from its own entry.
     */
    public static RetirementStructureInfo fromJSON(JSONArray json) throws JSONException {
        RetirementStructureInfo ret = new RetirementStructureInfo();

        int sectionNumber = json.length();

        JSONObject section;
        InfoGroup currentGroup = null;

        // Sections that are not groups belong to the most recently opened group
        for(int i = 0; i < sectionNumber; i++) {
            section = json.getJSONObject(i);

            if(section.getString("type").equals("group")) {
                currentGroup = new InfoGroup(section);
                ret.infoGroups.add(currentGroup);
                ret.infoGroupsMap.put(currentGroup.name, currentGroup);
            } else {
                if(currentGroup != null) {
                    InfoGroup.Info info = InfoGroup.Info.fromJSON(section);
                    currentGroup.addInfo(info);
                }
            }
        }

        return ret;
    }

    /**
     * Returns the first value of "nome" in group "datiAnagrafici" via toString, so a choice
     * caption or number would also be returned as text.
     */
    public String getName() {
        return this.infoGroupsMap.get("datiAnagrafici").getInfo("nome").values.get(0).toString();
    }

    public String getPhoneNumber() {
        // Returns null unless the first value is a String, so an empty or differently typed info
        // gives null.
        InfoGroup.Info info = this.infoGroupsMap.get("datiAnagrafici").getInfo("telefono");
        if(info != null && info.values != null && info.values.size() > 0 && info.values.get(0) instanceof String) {
            return (String) info.values.get(0);
        } else {
            return null;
        }
    }

    public LatLng getPosition() {
        InfoGroup.Info info = this.infoGroupsMap.get("datiAnagrafici").getInfo("mapPosition");
        if(info != null && info.values != null && info.values.size() > 0 && info.values.get(0) instanceof LatLng) {
            return (LatLng) info.values.get(0);
        } else {
            return null;
        }
    }

    public String getSiteURL() {
        InfoGroup.Info info = this.infoGroupsMap.get("sitoWeb").getInfo("url");
        if(info != null && info.values != null && info.values.size() > 0 && info.values.get(0) instanceof String) {
            return (String) info.values.get(0);
        } else {
            return null;
        }
    }

    /**
     * Casts the first value of every info in "rette" to Double; infos with no value are skipped.
     * For example, 120.0 and 95.5 give 95.5. If no info has a value, the result stays
     * Double.MAX_VALUE.
     */
    public double getMinPrice() {
        double min = Double.MAX_VALUE;

        InfoGroup group = this.infoGroupsMap.get("rette");

        for(InfoGroup.Info retta : group._infos) {
            if (retta.values != null && retta.values.size() > 0) {
                double value = (Double) retta.values.get(0);
                if(value < min) {
                    min = value;
                }
            }
        }

        return min;
    }

    /**
     * Same scan as getMinPrice, but -1.0 is returned when no info in "rette" has a value.
     */
    public double getMaxPrice() {
        double max = -1.0;

        InfoGroup group = this.infoGroupsMap.get("rette");

        for(InfoGroup.Info retta : group._infos) {
            if (retta.values != null && retta.values.size() > 0) {
                double value = (Double) retta.values.get(0);
                if(value > max) {
                    max = value;
                }
            }
        }

        return max;
    }

    /**
     * Merges the values of "serviziInclusi", "operatori" and "ulterioriOperatori" into one set,
     * removing duplicates. Converting through a String array requires every value to be a String.
     * The result is computed once, so infos added later do not change it.
     */
    public Set<String> services() {
        if(this._services == null) {
            Set<Object> tmp = new HashSet<>();
            tmp.addAll(this.getGroup("serviziErogati").getInfo("serviziInclusi").values);
            tmp.addAll(this.getGroup("serviziErogati").getInfo("operatori").values);
            tmp.addAll(this.getGroup("serviziErogati").getInfo("ulterioriOperatori").values);

            String [] allServices = new String [tmp.size()];
            allServices = tmp.toArray(allServices);
            this._services = new HashSet<>(Arrays.asList(allServices));
        }

        return this._services;
    }

    /**
     * Uses containsAll, so an empty set of services is always offered.
     */
    public boolean offersServices(Set<String> services) {
        return this.services().containsAll(services);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
