/*
 * Lets a user lift a per-network block by entering a pass code. onCreate keeps the network's ssid
 * and bssid from the intent extras and shows a message naming the owner. validatePassCode uses
 * that same ssid and bssid pair to fetch the stored code and compare it with the typed one. On a
 * match it clears the block state and closes.
 */
package com.veltero.access.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;

public class UnblockUserActivity extends BaseActivity
{
    private String ssid;
    private String bssid;

    public static final String EXTRA_OWNER_NAME = "owner_name";
    public static final String EXTRA_SSID = "ssid";
    public static final String EXTRA_BSSID = "bssid";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unblock_user);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Stored in fields because validatePassCode must look up the same network key later;
        // onCreate expects the intent to carry extras.
        ssid = (String)bundle.get(EXTRA_SSID);
        bssid = (String)bundle.get(EXTRA_BSSID);
        String ownerName = (String)bundle.get(EXTRA_OWNER_NAME);
        // A missing owner name becomes an empty string, so the formatted message does not show the
        // text null.
        if (ownerName == null)
            ownerName = "";
        TextView unblockMessageTv = (TextView)findViewById(R.id.content_unblock_user_unblock_message);
        unblockMessageTv.setText(String.format( getString(R.string.content_unblock_user_unblock_message),ownerName));
    }

    public void validatePassCode(View view)
    {
        String  originalPassCode = WifiAutoConnectUtils.readValidPassCodeForWifi(this, ssid, bssid);
        String enteredPassCode = ((EditText) findViewById(R.id.content_unblock_user_editText)).getText().toString();

        TextView wrongPassMessageTv = (TextView)findViewById(R.id.content_unblock_user_wrong_pass_msg);

        // Exact, case-sensitive match, called on the stored code, so that code must be non-null
        // here.
        if (originalPassCode.equals(enteredPassCode))
        {
            wrongPassMessageTv.setVisibility(View.INVISIBLE);
            //We are unblocked
            WifiAutoConnectUtils.clearUserBlocked(this,ssid, bssid);
            // The block flag and pass code are cleared before the network is marked unblocked, so
            // the same code cannot unblock it again.
            WifiAutoConnectUtils.clearPassCode(this, ssid, bssid);
            WifiAutoConnectUtils.setIsUnblocked(this, ssid, bssid);
            NotificationManagerUtil.getInstance().dismissUserBlockedNotification(this);
            finish();
        }
        else
        {
            // On a mismatch the activity stays open, so the user can try again.
            wrongPassMessageTv.setVisibility(View.VISIBLE);
        }

    }
}
