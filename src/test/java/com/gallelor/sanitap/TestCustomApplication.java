package com.gallelor.sanitap;

import com.gallelor.sanitap.support.db.SaniTapDBHelper;

import java.lang.reflect.Field;

/**
 * The application class under Robolectric (robolectric.properties): CustomApplication, except that what lives once per
 * process starts afresh for each test, since Robolectric runs every test's new application in the same process: the
 * database helper (a singleton) is opened on the test's own data folder, and ButterKnife's click debouncing, whose
 * re-enabling message a previous test may have left on its looper, lets clicks through again.
 */
public class TestCustomApplication extends CustomApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = SaniTapDBHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field clicksEnabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicksEnabled.setAccessible(true);
            clicksEnabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
