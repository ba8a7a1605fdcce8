/*
 * Displays one notification passed in as a Parcelable argument, filling its icon, title, HTML body
 * and date when the view is created. The host context becomes the delegate only if it implements
 * NotificationFragmentDelegate. onClick then passes the delegate this fragment and the shown
 * notification for deletion. With any other host, a click does nothing.
 */
package com.gallelor.sanitap.fragment.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.wrapper.Notification;

import java.text.DateFormat;

import butterknife.ButterKnife;

/**
 * One notification shown whole over the list, with its delete button.
 */
public class NotificationFragment extends Fragment {

    public static final String TAG = NotificationFragment.class.getSimpleName();

    private static final String ARG_NOTIFICATION = "notification";

    public interface NotificationFragmentDelegate {
        void willDeleteNotification(NotificationFragment sender, Notification notification);
    }

    ImageView _imgType;
    TextView _txtTitle;
    TextView _txtBody;
    TextView _txtDate;

    private Notification notification;
    private NotificationFragmentDelegate delegate;

    public static NotificationFragment newInstance(Notification notification) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NOTIFICATION, notification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NotificationFragmentDelegate) {
            delegate = (NotificationFragmentDelegate) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification, container, false);
        ButterKnife.bind(this, root);

        // The notification is read from the arguments each time the view is created, so a
        // recreated fragment shows the same one.
        notification = getArguments().getParcelable(ARG_NOTIFICATION);
        _imgType.setImageResource(notification.getIconResource());
        _txtTitle.setText(notification.title);
        // Html.fromHtml turns tags in the body into styled text, so the body may carry markup.
        _txtBody.setText(Html.fromHtml(notification.body));
        // The date is formatted in the default locale as a medium-length date with a short time.
        _txtDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(notification.createdDate));
        return root;
    }

    void onClick(View v) {
        if (delegate != null) {
            delegate.willDeleteNotification(this, notification);
        }
    }
}
