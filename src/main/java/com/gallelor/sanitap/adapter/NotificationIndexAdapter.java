/*
 * Backs an expandable list of notifications split into up to two groups: unread ones, whose
 * `readedDate` is null, and read ones. When both exist, group 0 is unread and group 1 is read.
 * When only one kind exists it becomes the sole group 0. The position helpers map positions to
 * lists using the counts, and every header expands its group as it is drawn.
 */
package com.gallelor.sanitap.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.view.view_holder.NotificationViewHolder;
import com.gallelor.sanitap.wrapper.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationIndexAdapter extends BaseExpandableListAdapter
{
    private LayoutInflater _inflater;
    private ExpandableListView _listView;

    /**
     * Both lists stay null until `setNotifications` is first called; the count helpers treat null
     * as empty, so the list shows no groups.
     */
    private List<Notification> _unreadNotifications;
    private List<Notification> _readedNotifications;

    public NotificationIndexAdapter(Context context, ExpandableListView listView)
    {
        _inflater = LayoutInflater.from(context);
        _listView = listView;
    }

    /**
     * Rebuilds both lists from scratch on each call, keeping the input order inside each group,
     * then asks the view to refresh.
     */
    public void setNotifications(List<Notification> notifications)
    {
        _unreadNotifications = new ArrayList<>();
        _readedNotifications = new ArrayList<>();

        for(Notification n : notifications)
        {
            if(n.readedDate == null)
                _unreadNotifications.add(n);
            else
                _readedNotifications.add(n);
        }

        notifyDataSetChanged();
    }

    private int unreadedCount() { return (_unreadNotifications != null) ? _unreadNotifications.size() : 0; }
    private int readedCount() { return (_readedNotifications != null) ? _readedNotifications.size() : 0; }

    /**
     * A group exists only when its list is non-empty. Three unread and zero read gives 1 group,
     * two of each gives 2, and none gives 0.
     */
    @Override
    public int getGroupCount()
    {
        int count = 0;
        if(unreadedCount() > 0) count++;
        if(readedCount() > 0) count++;

        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Group 0 means the read list when there are no unread items. With 0 unread and 4 read,
        // group 0 has 4 children.
        if(groupPosition == 0)
            return (unreadedCount() > 0) ? unreadedCount() : readedCount();
        else
            return readedCount();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Returns no object; the header text is built in `getGroupView` from the counts instead.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        if(groupPosition == 0)
            return (unreadedCount() > 0) ? _unreadNotifications.get(childPosition) : _readedNotifications.get(childPosition);
        else
            return _readedNotifications.get(childPosition);
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        // Type 0 is the unread header and type 1 the read header. The list keeps two recycling
        // pools, declared by `getGroupTypeCount`, and `getGroupView` picks its text by this type.
        return ((groupPosition == 0) && (unreadedCount() > 0)) ? 0 : 1;
    }

    @Override
    public int getGroupTypeCount()
    {
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Uses the notification's own id as the child id. With `hasStableIds` returning true, the
        // list treats equal ids as the same row across refreshes.
        Notification n = (Notification)getChild(groupPosition, childPosition);
        Log.d("getChildId", ""+n.id);
        return n.id;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // A recycled header only needs new text. Making it clickable lets it consume taps, which
        // keeps the list's own tap-to-collapse from firing on the group.
        if(convertView == null)
        {
            convertView = _inflater.inflate(R.layout.header_notification, parent, false);
            convertView.setClickable(true);
        }

        // For example, three unread notifications give "3 nuovi messaggi non letti" on the type 0
        // header.
        int gropType = getGroupType(groupPosition);
        ((TextView) convertView).setText((gropType == 0) ? unreadedCount()+" nuovi messaggi non letti" : readedCount()+" messaggi letti");

        // Auto expand group
        _listView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Uses the view-holder pattern: the holder is stored in the row's tag on first inflation,
        // and recycled rows reuse it to avoid new lookups.
        Notification n = (Notification)getChild(groupPosition, childPosition);
        NotificationViewHolder viewHolder;
        if(convertView == null)
        {
            convertView = _inflater.inflate(R.layout.row_notification, parent, false);
            viewHolder = new NotificationViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (NotificationViewHolder)convertView.getTag();

        viewHolder.setNotification(n);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
