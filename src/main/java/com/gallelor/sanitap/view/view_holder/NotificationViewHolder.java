/*
 * Fills one notification row. setNotification sets the type icon, the title, the body rendered
 * from HTML markup, and the creation date, using views bound by Butter Knife in the constructor.
 */
package com.gallelor.sanitap.view.view_holder;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.wrapper.Notification;

import java.text.DateFormat;

public class NotificationViewHolder {
    @BindView(R.id.img_type) ImageView _imgType;
    @BindView(R.id.txt_title) TextView _txtTitle;
    @BindView(R.id.txt_body) TextView _txtBody;
    @BindView(R.id.txt_date) TextView _txtDate;

    /**
     * Shared by all holders; it uses the default locale's medium date style and short time style
     * as they were when the class loaded.
     */
    private static DateFormat _dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);


    public NotificationViewHolder(View root) {
        ButterKnife.bind(this, root);
    }

    public void setNotification(Notification notification){
        _imgType.setImageResource(notification.getIconResource());
        _txtTitle.setText(notification.title);

        _txtBody.setText(Html.fromHtml(notification.body));

        _txtDate.setText(_dateFormat.format(notification.createdDate));
    }
}
