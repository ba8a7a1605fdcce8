/*
 * Drives NotificationActivity under Robolectric against the live server from ServerTestSupport,
 * and after each user action compares the unread count that SaniTapClient reports for the same
 * number. The test object itself subscribes to the default EventBus and counts the read and
 * read-all events that the screen posts. Those counters are the shared state the asserts wait on.
 * The @After step removes the subscription so it does not carry over into later tests.
 */
package com.gallelor.sanitap.home;

import static com.gallelor.sanitap.ServerTestSupport.call;
import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.NotificationActivity;
import com.gallelor.sanitap.event.NotificationReadAllEvent;
import com.gallelor.sanitap.event.NotificationReadedEvent;
import com.gallelor.sanitap.fragment.notification.NotificationFragment;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Number of NotificationReadedEvent posts seen since this test registered, raised by onRead.
     */
    private int readEvents;
    /**
     * Number of NotificationReadAllEvent posts seen, raised by onReadAll.
     */
    private int readAllEvents;

    @Subscribe
    public void onRead(NotificationReadedEvent event) {
        readEvents++;
    }

    @Subscribe
    public void onReadAll(NotificationReadAllEvent event) {
        readAllEvents++;
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Blocks in ServerTestSupport.call until the client callback delivers the server's unread
     * count for phone.
     */
    private static int unreadCount(String phone) {
        return ServerTestSupport.<Integer>call(cb -> SaniTapClient.getInstance().getUnreadNotificationsCount(phone, cb)).object;
    }

    /**
     * Checks each list action against the server count: opening a notification, deleting one,
     * reading all and trashing all.
     */
    @Test
    public void openDeleteReadAllAndDeleteAllKeepTheBadgeInStep() {
        String phone = ServerTestSupport.newPhoneNumber();
        // The channel is set before the activity is built, so setup already runs with this fresh
        // number.
        SharedPreferenceHelper.getInstance().setPushChannel("x" + phone.substring(1));
        // Registered before setup so that no read event posted by the screen is missed.
        EventBus.getDefault().register(this);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lst_messages);
        // The adapter is filled by an asynchronous server call, so poll until at least one group
        // exists.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        int unread = unreadCount(phone);
        // At least two unread are needed, so that one read still leaves a count for read-all to
        // clear.
        assertTrue(unread > 1);

        // open the first unread notification: it is marked read on the server
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Opening the row posts exactly one read event; waiting on it also orders the server check
        // after the read has gone through.
        waitFor(() -> readEvents == 1);
        assertEquals(unread - 1, unreadCount(phone));

        // delete it: being read already, it does not lower the badge again
        NotificationFragment fragment = (NotificationFragment) activity.getSupportFragmentManager().findFragmentByTag(NotificationFragment.TAG);
        fragment.getView().findViewById(R.id.btn_delete).performClick();
        // The detail fragment is gone from the manager once the delete has finished.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(NotificationFragment.TAG) == null);
        // Still one: deleting an already read notification posts no second read event.
        assertEquals(1, readEvents);

        // The read-all menu item clears the badge on the server once its event has been posted.
        shadowOf(activity).clickMenuItem(R.id.set_readed);
        waitFor(() -> readAllEvents == 1);
        assertEquals(0, unreadCount(phone));

        // The trash menu item asks for confirmation in an AlertDialog, and the positive button
        // confirms it.
        shadowOf(activity).clickMenuItem(R.id.set_trash);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With every notification gone, the empty-list text is shown.
        waitFor(() -> activity.findViewById(R.id.txt_no_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRecreatedScreenKeepsASingleList() {
        SharedPreferenceHelper.getInstance().setPushChannel("x" + ServerTestSupport.newPhoneNumber().substring(1));
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        // A recreate restores the fragment from saved state and runs onCreate again.
        controller.recreate();
        // Exactly one fragment shows that the new onCreate did not add a second one beside the
        // restored fragment.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
