// Stand-in for Firebase Remote Config (Firebase is a remote service that is not rebuilt). The values it "fetches" come
// from a local properties file named by the system property sanitap.remoteconfig (none when unset, as when the
// service cannot be reached). As with the real service, fetched values are seen only after activateFetched(), an
// absent key reads as "" or false, and a fetch younger than the cache lifetime is not made again.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    public static final String CONFIG_FILE_PROPERTY = "sanitap.remoteconfig";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetched;
    private Properties active = new Properties();
    private long lastFetchMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads the configuration file unless a fetch younger than cacheExpirationSeconds exists (developer mode always reads). */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        boolean cached = !settings.isDeveloperModeEnabled() && lastFetchMillis >= 0
                && now - lastFetchMillis < cacheExpirationSeconds * 1000L;
        if (cached) return new Task<>();
        String file = System.getProperty(CONFIG_FILE_PROPERTY);
        if (file == null || file.isEmpty()) return new Task<>();
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return new Task<>();
        }
        fetched = properties;
        lastFetchMillis = now;
        return new Task<>();
    }

    /** Makes the last fetched values the active ones; false when there was nothing new to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    public synchronized boolean getBoolean(String key) {
        return "true".equalsIgnoreCase(getString(key).trim());
    }
}
