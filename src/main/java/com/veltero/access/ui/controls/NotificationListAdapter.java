/*
 * Shows a list of notifications in a RecyclerView, one row per list entry. onCreateViewHolder
 * inflates a row and gives its holder the single click listener shared by all rows.
 * onBindViewHolder then fills that row with a title, a relative date such as "3 minutes ago" and a
 * read-state background.
 */
package com.veltero.access.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltero.access.R;
import com.veltero.core.Notification;

import java.util.List;

import org.ocpsoft.pretty.time.PrettyTime;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListItemViewHolder> {

    private List<Notification> mNotificationList = null;
    private View.OnClickListener mRowClickListener = null;
    private Context mContext = null;

    public NotificationListAdapter(
            Context context,
            List<Notification> notificationList,
            View.OnClickListener rowClickListener) {
        mContext = context;
        mNotificationList = notificationList;
        mRowClickListener = rowClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NotificationListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because the RecyclerView
        // adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_layout, parent, false);
        return new NotificationListItemViewHolder(v, mRowClickListener);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(NotificationListItemViewHolder holder, int position) {

        Notification notification = mNotificationList.get(position);
        holder.mTitleTextView.setText(notification.getTitle());
        holder.mDateTextView.setText(new PrettyTime().format(notification.getDate()));

        // Set background color based on read state
        if (notification.getIsRead()) {
            holder.mView.setBackgroundColor(Color.WHITE);
        } else {
            // Both branches set a color, because recycled rows would otherwise keep the previous
            // item's background.
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorLightGrey));
        }

        // The tag ties the row view to its current notification, so whoever handles a click can
        // get it back with getTag.
        holder.mView.setTag(notification);
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }
}
