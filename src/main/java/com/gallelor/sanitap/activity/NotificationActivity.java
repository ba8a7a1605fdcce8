/*
 * Shows the user's messages: a list fragment is added on first creation, and choosing an item
 * opens a detail fragment on the back stack. Selection and deletion come back through the two
 * delegate methods, which call the server and, on HTTP 200, refresh the list found by its tag. A
 * NotificationReadedEvent is posted on the EventBus when an unread message is read or deleted, and
 * an UpdateNotificationsEvent posted elsewhere refreshes the list. The activity is registered with
 * the bus from onCreate until onDestroy.
 */
package com.gallelor.sanitap.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.event.NotificationReadedEvent;
import com.gallelor.sanitap.fragment.notification.NotificationFragment;
import com.gallelor.sanitap.fragment.notification.NotificationIndexFragment;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.Notification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.net.HttpURLConnection;
import java.util.Date;

public class NotificationActivity extends AppCompatActivity implements NotificationIndexFragment.NotificationIndexDelegate, NotificationFragment.NotificationFragmentDelegate {

    @BindView(R.id.toolbar)
    Toolbar _toolbar;

    @BindView(R.id.txt_title)
    TextView _txtTitle;

    /**
     * Empty marker event; posting it makes this activity reload the list while it is registered.
     */
    public static class UpdateNotificationsEvent {}

    /**
     * Delivered on the main thread, so the fragment can be touched directly; nothing happens if
     * the list fragment is not present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotifications(UpdateNotificationsEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NotificationIndexFragment.TAG);
        if (fragment != null && fragment instanceof NotificationIndexFragment)
        {
            ((NotificationIndexFragment)fragment).updateNotifications();
        }
    }

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        ButterKnife.bind(this);

        setSupportActionBar(_toolbar);

        getSupportActionBar().setTitle("");
        _txtTitle.setText("Messaggi");

        // The tag is what the later findFragmentByTag lookups rely on. A recreated activity keeps
        // the restored fragment. Registration here is paired with unregister in onDestroy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.lay_content, new NotificationIndexFragment(), NotificationIndexFragment.TAG).commit();
        EventBus.getDefault().register(this);
    }

    /**
     * onDestroy
     */
    protected void onDestroy() {

        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * selectedNotification
     * @param notification
     */
    @Override
    public void selectedNotification(Notification notification) {

        // Only unread messages are reported to the server; the detail view below opens right away
        // whatever the call's outcome.
        if (notification.readedDate == null) {

            SaniTapClient.getInstance().setNotificationReaded(notification.id, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object, AjaxStatus status) {

                    if (status.getCode() == HttpURLConnection.HTTP_OK) {

                        // Marked read here too, so a later delete does not count it as unread again.
                        notification.readedDate = new Date();
                        // Lets other subscribers update their unread count, while the list refresh
                        // below shows the new read state.
                        EventBus.getDefault().post(new NotificationReadedEvent());

                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NotificationIndexFragment.TAG);
                        if (fragment != null && fragment instanceof NotificationIndexFragment) {
                            ((NotificationIndexFragment)fragment).updateNotifications();
                        }
                    }
                }
            });
        }

        NotificationFragment fragment = NotificationFragment.newInstance(notification);
        // Added over the list rather than replacing it, with a back-stack entry so Back removes
        // the detail and shows the list again.
        getSupportFragmentManager().beginTransaction().add(R.id.lay_content, fragment, NotificationFragment.TAG).addToBackStack(null).commit();

    }

    /**
     * willDeleteNotification
     * @param sender
     * @param notification
     */
    @Override
    public void willDeleteNotification(NotificationFragment sender, Notification notification) {

        // The unread event is posted before the delete request, so it goes out even if the server
        // call then fails.
        if (notification.readedDate == null) {
            EventBus.getDefault().post(new NotificationReadedEvent());
        }

        SaniTapClient.getInstance().deleteNotification(notification.id, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (status.getCode() == HttpURLConnection.HTTP_OK) {

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(NotificationIndexFragment.TAG);
                    if (fragment != null && fragment instanceof NotificationIndexFragment) {
                        ((NotificationIndexFragment)fragment).updateNotifications();
                    }

                    // Pops the detail fragment pushed by selectedNotification, returning to the
                    // refreshed list.
                    onBackPressed();
                }
            }
        });

    }

}
