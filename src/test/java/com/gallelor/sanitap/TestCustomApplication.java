package com.gallelor.sanitap;

import com.gallelor.sanitap.support.db.SaniTapDBHelper;

import java.lang.reflect.Field;

/**
 * The application class under Robolectric (robolectric.properties): CustomApplication, except that the database
 * helper, a process-wide singleton, is opened afresh for each test. Robolectric gives every test a new application
 * and data folder in the same process, where the app has one application per process.
 */
public class TestCustomApplication extends CustomApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = SaniTapDBHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
