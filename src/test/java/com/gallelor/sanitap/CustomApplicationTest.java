/*
 * Checks the application Robolectric builds from the manifest. After its onCreate, the static
 * instance is the application itself and the tracker, client, database helper and stored bundle
 * version are set up, while a fresh install has no current user.
 */
package com.gallelor.sanitap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    @Test
    public void applicationStartsFromTheManifestAndBuildsTheSingletons() {
        // The cast holds because the test application class extends CustomApplication.
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();

        assertSame(app, CustomApplication.instance);
        assertNotNull(CustomApplication.tracker);
        assertNotNull(SaniTapClient.getInstance());
        assertNotNull(SaniTapDBHelper.getInstance());
        // the one-time upgrade step ran and stored the bundle version
        assertEquals(49, SharedPreferenceHelper.getInstance().getCurrentBundleVersion());
        // a fresh install has no user row
        assertNull(VariableStore.getInstance().currentUser);
    }
}
