/*
 * Caches a row's title view, date view and root view so that binding does no repeated lookups.
 */
package com.veltero.access.ui.controls;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltero.access.R;

public class NotificationListItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mTitleTextView = null;
    public TextView mDateTextView = null;
    public View mView = null;

    public NotificationListItemViewHolder(View v, View.OnClickListener rowClickListener) {
        super(v);
        mView = v;
        mTitleTextView = (TextView) mView.findViewById(R.id.notification_item_layout_title_textview);
        mDateTextView = (TextView) mView.findViewById(R.id.notification_item_layout_date_textview);
        // Every row gets the same listener, so the view passed to it is the only way to tell rows
        // apart.
        mView.setOnClickListener(rowClickListener);
    }
}
