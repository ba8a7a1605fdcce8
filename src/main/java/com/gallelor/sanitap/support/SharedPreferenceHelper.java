/*
 * Wraps one private SharedPreferences file holding registration, push, tutorial, region and phone
 * settings, plus a JSON file in app storage that caches retirement structure data. createInstance
 * builds the single instance from a Context, and getInstance returns it, or null until
 * createInstance has run. Most setters use apply, which queues the write; the bundle version and
 * structures date use commit, which writes synchronously. Structures are stored as one JSON array
 * of arrays and read back into RetirementStructureInfo objects, with their save time kept
 * separately as epoch milliseconds.
 */
package com.gallelor.sanitap.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONArray;

public class SharedPreferenceHelper {
    private static final String filename = "USER_PREFS";

    private static SharedPreferenceHelper instance;

    private Context _context;
    private SharedPreferences sharedPreferences;

    private static final String KEY_IS_REGISTERED = "key_is_registered";
    private static final String KEY_REGISTRATION_TOKEN = "key_registration_token";
    private static final String KEY_PUSH_CHANNEL = "push_channel";
    private static final String KEY_INSTALLATION_ID = "installation_id";
    private static final String KEY_MAIN_TUTORIAL_SHOWN = "main_tutorial_shown";
    private static final String KEY_PROFILE_TUTORIAL_SHOWN = "profile_tutorial_shown";
    private static final String KEY_IS_IN_GALLELOR_REGION = "is_in_gallelor_region";
    private static final String KEY_ENABLE_SERVICE_OUTSIDE_ULSS = "enable_service_outside_ulss";
    public static final String KEY_SAVED_RETIREMENT_STRUCTURES = "save_retirement_structures";
    public static final String KEY_SAVED_RETIREMENT_STRUCTURES_DATE = "save_retirement_structures_date";
    public static final String KEY_LAST_USED_PHONE_NUMBER = "last_used_phone_number";
    public static final String KEY_SHOWED_ER_PRESENTATION = "showed_er_presentation";
    public static final String KEY_SHOWED_SERVICE_GEO_PRESENTATION = "showed_service_geo_presentation";

    private SharedPreferenceHelper(Context ctx) {
        _context = ctx;
        sharedPreferences = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    /**
     * Must run before any getInstance caller, such as SanitapInstanceIdService, or those callers
     * get null; calling it again replaces the instance.
     */
    public static void createInstance(Context context) {
        instance = new SharedPreferenceHelper(context);
    }

    public static SharedPreferenceHelper getInstance() {
        return instance;
    }

    /**
     * Generic boolean accessors for any key, including the public KEY_SHOWED_ constants.
     */
    public void setValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setCurrentBundleVersion(int version) {
        sharedPreferences.edit().putInt("bundle_version",version).commit();
    }

    /**
     * Returns -1 when no bundle version has been stored.
     */
    public int getCurrentBundleVersion() {
        return sharedPreferences.getInt("bundle_version",-1);
    }

    public void setRegistered(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_IS_REGISTERED, value).apply();
    }

    public boolean isRegistered() {
        return sharedPreferences.getBoolean(KEY_IS_REGISTERED, false);
    }

    public void setRegistrationToken(String token) {
        sharedPreferences.edit().putString(KEY_REGISTRATION_TOKEN, token).apply();
    }

    public String getRegistrationToken() {
        return sharedPreferences.getString(KEY_REGISTRATION_TOKEN, null);
    }

    public String getPushChannel() {
        return sharedPreferences.getString(KEY_PUSH_CHANNEL, null);
    }

    public void setPushChannel(String value) {
        sharedPreferences.edit().putString(KEY_PUSH_CHANNEL, value).apply();
    }

    /**
     * Derives the phone number by replacing the push channel's first character with "+", so a
     * channel "c391234" gives "+391234". Returns null when no channel is stored.
     */
    public String getPhoneNumber() {
        String channel = getPushChannel();
        return channel != null ? "+".concat(channel.substring(1)) : null;
    }

    /**
     * Defaults to an empty string, not null, until a registration succeeds and stores a token.
     */
    public String getInstallationId() {
        return sharedPreferences.getString(KEY_INSTALLATION_ID, "");
    }

    public void setInstallationId(String value) {
        sharedPreferences.edit().putString(KEY_INSTALLATION_ID, value).apply();
    }

    public void setMainTutorialShown(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_MAIN_TUTORIAL_SHOWN, value).apply();
    }

    public boolean isMainTutorialShown() {
        return sharedPreferences.getBoolean(KEY_MAIN_TUTORIAL_SHOWN, false);
    }

    public void setProfileTutorialShown(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_PROFILE_TUTORIAL_SHOWN, value).apply();
    }

    public boolean isProfileTutorialShown() {
        return sharedPreferences.getBoolean(KEY_PROFILE_TUTORIAL_SHOWN, false);
    }

    /**
     * Defaults to true, so the device counts as inside the region until this is set otherwise.
     */
    public boolean isInULSS16Region() {
        return sharedPreferences.getBoolean(KEY_IS_IN_GALLELOR_REGION, true);
    }

    public void setIsInULSS16Region(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_IS_IN_GALLELOR_REGION, value).apply();
    }

    public boolean isEnableServiceOutsideULSS() {
        return sharedPreferences.getBoolean(KEY_ENABLE_SERVICE_OUTSIDE_ULSS, false);
    }

    public void setEnableServiceOutsideULSS(boolean value) {
        sharedPreferences.edit().putBoolean(KEY_ENABLE_SERVICE_OUTSIDE_ULSS, value).apply();
    }

    public void setLastUsedPhoneNumber(String phoneNumber) {
        sharedPreferences.edit().putString(KEY_LAST_USED_PHONE_NUMBER, phoneNumber).apply();
    }

    public String getLastUsedPhoneNumber() {
        return sharedPreferences.getString(KEY_LAST_USED_PHONE_NUMBER, null);
    }

    /**
     * Only checks that the cache file exists and does not validate its contents, so
     * getRetirementStructures may still return null.
     */
    public boolean existRetirementStructures() {
        File dir = _context.getFilesDir();
        File inputFile = new File(dir, "structures_details.dat");

        return inputFile.exists();
    }

    /**
     * Wraps each input array, in order, as one element of an outer array and overwrites the cache
     * file with its text in the platform default charset. Returns false on any exception,
     * including a null rawData or an I/O failure.
     */
    public boolean saveRetirementStructures(JSONArray[] rawData) {
        boolean ret = true;

        try {
            JSONArray jsonArray = new JSONArray();

            int count = 0;
            for (JSONArray data : rawData) {
                jsonArray.put(count, data);
                count++;
            }

            File dir = _context.getFilesDir();

            File outputFile = new File(dir, "structures_details.dat");
            // Passing false truncates the file, so each save replaces the previous cache.
            FileOutputStream fos = new FileOutputStream(outputFile, false);
            try {
                fos.write(jsonArray.toString().getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            ret = false;
        }

        return ret;
    }

    public RetirementStructureInfo[] getRetirementStructures() {
        File dir = _context.getFilesDir();
        File inputFile = new File(dir, "structures_details.dat");
        RetirementStructureInfo[] infos = null;
        if (inputFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(inputFile);
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                String json = new String(buffer);
                JSONArray jsonArray = new JSONArray(json);

                // Builds one RetirementStructureInfo per inner array, in the order
                // saveRetirementStructures wrote them.
                infos = new RetirementStructureInfo[jsonArray.length()];
                for (int i=0; i<jsonArray.length(); i++) {
                    infos[i] = RetirementStructureInfo.fromJSON(jsonArray.getJSONArray(i));
                }

            } catch (Exception ex) {
                // Any read or parse failure yields null, the same as a missing file, so callers
                // cannot tell the two cases apart.
                infos = null;
            }
        }

        return infos;
    }

    /**
     * A null date removes the key, which makes getRetirementStructuresDate return null.
     */
    public void saveRetirementStructuresDate(Date date) {
        if (date != null) {
            sharedPreferences.edit()
                    .putLong(KEY_SAVED_RETIREMENT_STRUCTURES_DATE, date.getTime())
                    .commit();
        } else {
            sharedPreferences.edit().remove(KEY_SAVED_RETIREMENT_STRUCTURES_DATE).commit();
        }
    }

    public Date getRetirementStructuresDate() {
        long millis = sharedPreferences.getLong(KEY_SAVED_RETIREMENT_STRUCTURES_DATE, -1);
        // Stored values of zero or below, including the -1 default, are reported as no date.
        return millis > 0 ? new Date(millis) : null;
    }
}
