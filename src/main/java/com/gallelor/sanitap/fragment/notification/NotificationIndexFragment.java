/*
 * Shows the user's notifications in an expandable list, loaded from SaniTapClient with the stored
 * phone number when the view is created and on pull-to-refresh. Views are bound in onCreateView,
 * so onViewCreated can build the adapter and start the first load. updateNotifications needs that
 * adapter and the refresh layout to exist. The options menu can mark everything read or, after a
 * confirmation dialog, delete everything. Each of these posts NotificationReadAllEvent on EventBus
 * and reloads, but only when the server answers HTTP 200. Tapping a notification forwards it to
 * the delegate that the host context implements.
 */
package com.gallelor.sanitap.fragment.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.adapter.NotificationIndexAdapter;
import com.gallelor.sanitap.event.NotificationReadAllEvent;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.Notification;

import java.net.HttpURLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationIndexFragment extends Fragment {
    public final static String TAG = NotificationIndexFragment.class.getSimpleName();

    @BindView(R.id.txt_no_message)
    TextView _txtNoMessage;
    @BindView(R.id.lst_messages)
    ExpandableListView _lstMessages;
    @BindView(R.id.srl)
    SwipeRefreshLayout _srl;

    private NotificationIndexDelegate _delegate;

    private NotificationIndexAdapter _notificationIndexAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_index, container, false);

        // Binds _txtNoMessage, _lstMessages and _srl before onViewCreated uses them.
        ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // [START] ListView
        _notificationIndexAdapter = new NotificationIndexAdapter(getContext(), _lstMessages);
        // The adapter also receives the list view itself, and it becomes the source of the
        // children looked up in the click listener.
        _lstMessages.setAdapter(_notificationIndexAdapter);
        _lstMessages.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, final int groupPosition, final int childPosition, long l) {
                // getChild returns Object. The cast relies on the adapter's children being
                // Notification instances.
                Notification selectedNotification = (Notification) _notificationIndexAdapter.getChild(groupPosition, childPosition);

                if (_delegate != null) {
                    _delegate.selectedNotification(selectedNotification);
                }

                // The tap counts as handled even when no delegate is set.
                return true;
            }
        });
        // [END] ListView

        _srl.setColorSchemeResources(R.color.information_color_1, R.color.service_color_1);
        // Pull-to-refresh and the initial load go through the same method, so both show and clear
        // the spinner the same way.
        _srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateNotifications();
            }
        });

        // Runs on every view creation, so a recreated view reloads from the server instead of
        // keeping old data.
        updateNotifications();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the context does not implement the interface, _delegate stays null and notification
        // taps do nothing.
        if (context instanceof NotificationIndexDelegate) {
            _delegate = (NotificationIndexDelegate) context;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notification, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.set_readed:
                // On any status other than HTTP_OK nothing happens: no event is posted, no reload
                // runs and the user gets no feedback.
                SaniTapClient.getInstance().setNotificationsReaded(SharedPreferenceHelper.getInstance().getPhoneNumber(), new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {

                        if (status.getCode() == HttpURLConnection.HTTP_OK) {
                            EventBus.getDefault().post(new NotificationReadAllEvent());
                            updateNotifications();
                        }
                    }
                });
                break;
            // Deleting needs confirmation. The null listener on "No" only dismisses the dialog.
            case R.id.set_trash:

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Sicuro di voler eliminare tutti i messaggi? Questi non saranno piu visibili.");
                builder.setNegativeButton("No",null);
                builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Deleting posts the same NotificationReadAllEvent as marking read, so
                        // subscribers get one event for both actions.
                        SaniTapClient.getInstance().deleteAllNotifications(SharedPreferenceHelper.getInstance().getPhoneNumber(), new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String object, AjaxStatus status) {

                                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                                    EventBus.getDefault().post(new NotificationReadAllEvent());
                                    updateNotifications();
                                }
                            }
                        });
                    }
                });
                builder.show();

                break;
        }

        // Returns true for every item id, including ones not handled above, so the selection is
        // always treated as consumed here.
        return true;
    }

    /**
     * Sets the spinner on before the request. The callback always turns it off, but only replaces
     * the list when a non-null list arrives.
     */
    public void updateNotifications()
    {
        // Refresh
        _srl.setRefreshing(true);

        // API Calling
        SaniTapClient.getInstance().getNotifications(SharedPreferenceHelper.getInstance().getPhoneNumber(),
                new AjaxCallback<List<Notification>>() {
                    @Override
                    public void callback(String url, List<Notification> notifications, AjaxStatus status) {
                        // Refresh
                        _srl.setRefreshing(false);

                        // Update ListView
                        if (notifications != null) {
                            // The empty message shows only when the adapter ends up with zero
                            // groups. For example, an empty list gives getGroupCount() 0, so the
                            // text becomes VISIBLE, while any group hides it. A null result leaves
                            // both the list and the message as they were.
                            _notificationIndexAdapter.setNotifications(notifications);

                            // No notifications is set
                            _txtNoMessage.setVisibility(
                                    _notificationIndexAdapter.getGroupCount() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                });
    }

    /***** Interface *****/

    public interface NotificationIndexDelegate {
        /**
         * Called on the host with the tapped child taken from the adapter.
         */
        void selectedNotification(Notification notification);
    }

}
