/*
 * Forwards every incoming Firebase message unchanged to the default EventBus, where subscribers
 * elsewhere handle it.
 */
package com.gallelor.sanitap.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class SanitapMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        EventBus.getDefault().post(remoteMessage);
    }
}
