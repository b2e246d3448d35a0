/*
 * Shows a status message passed in the launching intent and, when the intent also carries a
 * PendingIntent, reveals a fix button whose click fires that PendingIntent. onCreate stores the
 * PendingIntent in a field, which the click handler reads later.
 */
package com.veltero.access.ui;

import android.app.PendingIntent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltero.access.R;

public class StatusActivity extends BaseActivity
{
    public static final String MESSAGE_EXTRA = "com.veltero.access.ui.StatusActivity.MESSAGE_EXTRA";
    public static final String PENDING_INTENT = "com.veltero.access.ui.StatusActivity.PENDING_INTENT";

    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        final TextView statusTextView = (TextView) findViewById(R.id.content_status_status);
        final Button statusFixButton = (Button) findViewById(R.id.content_status_fix);
        final String message = this.getIntent().getStringExtra(MESSAGE_EXTRA);
        // A missing or empty message leaves the layout's own text in place.
        if (message != null && message.length() > 0)
        {
            statusTextView.setText(message);
        }
        // Kept for onFixButtonClicked; a null result leaves the button's visibility as the layout
        // sets it.
        mPendingIntent = this.getIntent().getParcelableExtra(PENDING_INTENT);
        if (mPendingIntent != null)
        {
            statusFixButton.setVisibility(View.VISIBLE);
        }
    }

    public void onFixButtonClicked(View view)
    {
        try
        {
            // Fires the caller's action; if that PendingIntent was cancelled, CanceledException is
            // caught and nothing else happens.
            mPendingIntent.send();
        }
        catch (PendingIntent.CanceledException e )
        {

        }
    }
}
