/*
 * Covers both Firebase services. SanitapMessagingService must repost the very RemoteMessage it
 * receives on the default EventBus, which the same-instance assert checks.
 * SanitapInstanceIdService must, after a token refresh, store the current Firebase token as the
 * installation id in SharedPreferenceHelper. That store happens asynchronously, so the test polls
 * for it.
 */
package com.gallelor.sanitap.home;

import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertSame;

import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.service.SanitapInstanceIdService;
import com.gallelor.sanitap.service.SanitapMessagingService;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    /**
     * Filled by onMessage; EventBus's default posting mode delivers on the posting thread.
     */
    private RemoteMessage received;

    @Subscribe
    public void onMessage(RemoteMessage message) {
        received = message;
    }

    @Test
    public void aPushMessageGoesOnTheBusAndANewTokenIsRegistered() {
        EventBus.getDefault().register(this);
        RemoteMessage message = new RemoteMessage.Builder().addData("title", "Nuovi turni").build();
        Robolectric.setupService(SanitapMessagingService.class).onMessageReceived(message);
        // If the service posts on this thread, received is set once onMessageReceived returns, so
        // the test can unsubscribe before asserting.
        EventBus.getDefault().unregister(this);
        assertSame(message, received);

        String phone = ServerTestSupport.newPhoneNumber();
        // A push channel for a fresh number is set before the refresh that registers the token.
        SharedPreferenceHelper.getInstance().setPushChannel("x" + phone.substring(1));
        Robolectric.setupService(SanitapInstanceIdService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The installation id is written after an asynchronous step, so poll until it equals the
        // token.
        waitFor(() -> token.equals(SharedPreferenceHelper.getInstance().getInstallationId()));
    }
}
