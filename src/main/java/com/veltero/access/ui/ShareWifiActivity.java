/*
 * Lets the user verify a Wi-Fi network's password and share it, tied to a chosen place. The
 * launching intent supplies a connect request, whose SSID is shown when the screen opens. Picking
 * a place fills in a name and then reveals either the share section, for open networks, or the
 * password and connect section. A connect attempt checks the password length by security type and
 * runs a fresh connect model, and a terminal status either reveals sharing or re-enables input.
 * Submitting builds an owner record from the place and an access point record from the request,
 * saves it, starts a background sync on success and then finishes.
 */
package com.veltero.access.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.connect.WifiConnectDataModel;
import com.veltero.access.datamodel.connect.WifiConnectDataModelCallback;
import com.veltero.access.datamodel.connect.WifiConnectDataModelImpl;
import com.veltero.access.datamodel.connect.WifiConnectDataModelRequest;
import com.veltero.access.datamodel.connect.WifiConnectDataModelResponse;
import com.veltero.access.datamodel.connect.WifiConnectStatus;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.datamodel.save.WifiAccessPointSaveDataModel;
import com.veltero.access.datamodel.save.WifiAccessPointSaveDataModelCallback;
import com.veltero.access.datamodel.save.WifiAccessPointSaveDataModelImpl;
import com.veltero.access.services.WifiAccessPointSyncService;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.WifiAccessPointOwner;

import java.util.Date;
import java.util.HashMap;

/**
 * Registered as the callback of both data models, so connect progress arrives in
 * onConnectStatusUpdate and save results arrive in onWifiAccessPointSaveSuccess or
 * onWifiAccessPointSaveError.
 */
public class ShareWifiActivity extends BaseActivity implements WifiConnectDataModelCallback,
        WifiAccessPointSaveDataModelCallback
{
    public static final String TAG = "ShareWifiActivity";
    /**
     * Intent extra key for the parcelable WifiConnectDataModelRequest; onCreate reads it and calls
     * getSSID on it at once, so the launcher must always supply it.
     */
    public static final String CONNECT_REQUEST_EXTRA = "CONNECT_REQUEST_EXTRA";
    /**
     * Returned when the request is null or sets none of the security flags; any password length is
     * at least -1, so the length check in onConnectButtonClicked then always passes.
     */
    private final static int MINIMUM_PASSWORD_LENGTH_UNKNOWN = -1;
    /**
     * Open networks need no password, although the open path in onConnectButtonClicked connects
     * without consulting this value.
     */
    private final static int MINIMUM_PASSWORD_LENGTH_OPEN = 0;
    // WEP Keys can be either 40-bit or 104-bit which translates into
    // a length of 5 and 13 ASCII Characters
    private final static int MINIMUM_PASSWORD_LENGTH_WEP = 5;
    /**
     * WPA and WPA2 share a minimum of 8 characters, so the order of their checks in
     * getMinimumPasswordLengthForAccessPoint does not change the result.
     */
    private final static int MINIMUM_PASSWORD_LENGTH_WPA = 8;
    private final static int MINIMUM_PASSWORD_LENGTH_WPA2 = 8;

    /**
     * Request code that onActivityResult matches to recognise the place picker's result.
     */
    private static int PLACE_PICKER_REQUEST = 1;

    private EditText mBusinessNameEditText = null;
    private Button mSelectOrChangeLocationButton = null;
    private ViewGroup mBusinessNameViewGroup = null;
    /**
     * Set in onActivityResult; onSubmitButtonClicked reads its id, types and other details without
     * a null check, so a place must be picked before submitting.
     */
    private Place mSelectedBusiness = null;
    private ViewGroup mConnectContainerLayout = null;
    private TextView mConnectStatusTextView = null;
    private Button mConnectButton = null;
    private EditText mPasswordTextView = null;
    private ViewGroup mShareViewGroup = null;
    private ViewGroup mPermissionContainerLayout = null;
    /**
     * Request from the launching intent, shared by every step; onConnectButtonClicked stores the
     * typed password in it, and onSubmitButtonClicked later uploads that password.
     */
    private WifiConnectDataModelRequest mWifiConnectDataModelRequest = null;
    /**
     * Created fresh for each connect attempt and released once a terminal status arrives, so it is
     * null whenever no attempt is running.
     */
    private WifiConnectDataModel mWifiConnectDataModel = null;
    /**
     * Lives from onCreate to onDestroy and is reused for every submit.
     */
    private WifiAccessPointSaveDataModel mWifiAccessPointSaveDataModel = null;
    /**
     * Created by showWaitingDialog just before a save and dismissed by either save callback.
     */
    private ProgressDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_wifi);
        Analytics.getInstance().trackEvent("ShareWiFi Screen Visible", null);

        // These view fields are not declared in this class, so they are inherited from
        // BaseActivity and bound here to this layout.
        mProgressBar = (ProgressBar) findViewById(R.id.loading_state_progress_bar);
        mErrorTextView = (TextView) findViewById(R.id.error_state_text_view);
        mNoDataTextView = (TextView) findViewById(R.id.no_data_state_text_view);
        mLoadedStateTextView = (TextView) findViewById(R.id.loaded_state_text_view);
        mLoadedView = findViewById(R.id.loaded_state_view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView ssidTextView = (TextView) findViewById(R.id.content_share_wifi_ssid);
        mBusinessNameViewGroup = (ViewGroup) findViewById(R.id.content_share_wifi_business_name_layout);
        mSelectOrChangeLocationButton = (Button) findViewById(R.id.content_share_wifi_select_change_button);
        mBusinessNameEditText = (EditText) findViewById(R.id.content_share_wifi_location_name);
        mConnectContainerLayout = (ViewGroup) findViewById(R.id.content_share_wifi_connect_container_layout);
        mConnectStatusTextView = (TextView) findViewById(R.id.content_share_wifi_connect_status_message);
        mPasswordTextView = (EditText) findViewById(R.id.content_share_wifi_wifi_password_edittext);
        mConnectButton = (Button) findViewById(R.id.content_share_wifi_connect_button);
        mShareViewGroup = (ViewGroup) findViewById(R.id.content_share_wifi_share_container_layout);
        mPermissionContainerLayout = (ViewGroup) findViewById(R.id.content_wifi_share_permission_container_layout);

        // No fallback exists if the extra is absent; the next line calls getSSID on the result.
        mWifiConnectDataModelRequest = getIntent().getParcelableExtra(CONNECT_REQUEST_EXTRA);
        ssidTextView.setText(mWifiConnectDataModelRequest.getSSID());

        // The model is given this activity both as its context and as the receiver of its save
        // callbacks.
        mWifiAccessPointSaveDataModel = new WifiAccessPointSaveDataModelImpl();
        mWifiAccessPointSaveDataModel.setContext(this);
        mWifiAccessPointSaveDataModel.setCallback(this);

        // Paired with enableAutoConnect in onDestroy, so auto-connect stays off for as long as
        // this screen exists.
        WifiAutoConnectUtils.disableAutoConnect(this);
    }

    @Override
    protected void onDestroy()
    {
        // Each data model is unregistered before tearDown, the same order this class uses wherever
        // it releases one.
        mWifiAccessPointSaveDataModel.removeCallback(this);
        mWifiAccessPointSaveDataModel.tearDown();
        mWifiAccessPointSaveDataModel = null;
        WifiAutoConnectUtils.enableAutoConnect(this);
        // Null when no connect attempt was started or the last one already reached a terminal
        // status.
        if (mWifiConnectDataModel != null) {
            mWifiConnectDataModel.removeCallback(this);
            mWifiConnectDataModel.tearDown();
            mWifiConnectDataModel = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the previous selection and
        // visibility unchanged.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK)
        {
            mSelectedBusiness = PlacePicker.getPlace(data, this);
            mSelectOrChangeLocationButton.setText(getString(R.string.share_wifi_business_name_change_button_text));
            // When the place reports exactly one type and that type is one of the listed values,
            // the name field gets a default formatted from the SSID; otherwise it gets the place's
            // own name.
            if (mSelectedBusiness.getPlaceTypes() != null && mSelectedBusiness.getPlaceTypes().size() ==1 &&
                    (mSelectedBusiness.getPlaceTypes().get(0) == 1029
                    ||  mSelectedBusiness.getPlaceTypes().get(0) == 1021 ||
                mSelectedBusiness.getPlaceTypes().get(0) == 0))
            {
                String name = String.format(getResources().getString(R.string.share_wifi_name_default_format),
                        mWifiConnectDataModelRequest.getSSID());
                mBusinessNameEditText.setText(name);
            }
            else
            {
                mBusinessNameEditText.setText(mSelectedBusiness.getName());
            }
            // Puts the cursor after the prefilled text so the user can keep typing.
            mBusinessNameEditText.setSelection(mBusinessNameEditText.getText().length());
            mBusinessNameViewGroup.setVisibility(View.VISIBLE);
            // Open networks skip password verification and go straight to sharing; secured ones
            // must first connect with a password.
            if (mWifiConnectDataModelRequest.isOpen())
            {
                mPermissionContainerLayout.setVisibility(View.GONE);
                mShareViewGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                mConnectContainerLayout.setVisibility(View.VISIBLE);
                showPasswordKeyboard();
            }
        }
    }

    public void onContentContainerClicked(View view)
    {
        // Intentionally does nothing.
    }

    /**
     * Cancels the share, reporting RESULT_CANCELED to the caller.
     */
    public void dismiss(View view)
    {
        dismissPasswordKeyboard();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Any earlier connect model is released first, so only one attempt reports to
     * onConnectStatusUpdate.
     */
    public void onConnectButtonClicked(View view)
    {
        HashMap<String,Object> properties = new HashMap<>();
        properties.put("IsOpen",mWifiConnectDataModelRequest.isOpen());

        Analytics.getInstance().trackEvent("ShareWiFi Connect Button Clicked", properties);
        if (mWifiConnectDataModel != null)
        {
            mWifiConnectDataModel.removeCallback(this);
            mWifiConnectDataModel.tearDown();
            mWifiConnectDataModel = null;
        }

        mWifiConnectDataModel = new WifiConnectDataModelImpl();
        mWifiConnectDataModel.setCallback(this);
        mWifiConnectDataModel.setContext(this);

        // Open networks connect without reading the password field.
        if (mWifiConnectDataModelRequest.isOpen())
        {
            dismissPasswordKeyboard();
            disableVerifyPasswordControl();
            mWifiConnectDataModel.connect(mWifiConnectDataModelRequest);
        }
        else
        {
            String password = mPasswordTextView.getText().toString();
            // Example: for a WEP request the minimum is 5, so "abcd" (4) shows the authentication
            // error and does not connect, while "abcde" connects.
            if (password.length() >= getMinimumPasswordLengthForAccessPoint(mWifiConnectDataModelRequest))
            {
                // Input is locked during the attempt; onConnectStatusUpdate unlocks it only on a
                // failed terminal status.
                dismissPasswordKeyboard();
                disableVerifyPasswordControl();
                // The password kept on the request is what onSubmitButtonClicked later uploads.
                mWifiConnectDataModelRequest.setPassword(password);
                mWifiConnectDataModel.connect(mWifiConnectDataModelRequest);
            }
            else
            {
                updateConnectStatusMessage(getString(R.string.connect_authentication_error_message));
            }
        }
    }

    /**
     * Opens the Play services place picker; its result comes back in onActivityResult. If Play
     * services is missing or needs repair, the exception is caught and the click does nothing.
     */
    public void onSelectOrChangeBusinessButtonClicked(View view)
    {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try
        {
            Analytics.getInstance().trackEvent("ShareWiFi SelectOrChange Business Button Clicked", null);
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        }
        catch (GooglePlayServicesRepairableException e) {

        }
        catch (GooglePlayServicesNotAvailableException e) {

        }
    }

    /**
     * The owner record is built from the picked place and the access point record from the connect
     * request; the owner is then attached to the access point.
     */
    public void onSubmitButtonClicked(View view)
    {
        Analytics.getInstance().trackEvent("ShareWiFi Submit Button Clicked", null);
        // Share the password on the parse wifi access point table
        WifiAccessPointOwner wifiAccessPointOwner = new WifiAccessPointOwner();
        wifiAccessPointOwner.setInstanceCreatedOnClient(new Date());
        //DEV this is the unique ID for the google place.
        wifiAccessPointOwner.setGooglePlaceId(mSelectedBusiness.getId());
        wifiAccessPointOwner.setName(mBusinessNameEditText.getText().toString().trim());
        // Optional place details are copied only when present, while the type list is copied as it
        // is.
        if (mSelectedBusiness.getAddress() != null)
        {
            wifiAccessPointOwner.setAddress(mSelectedBusiness.getAddress().toString());
        }
        if (mSelectedBusiness.getPhoneNumber() != null)
        {
            wifiAccessPointOwner.setPhoneNumber(mSelectedBusiness.getPhoneNumber().toString());
        }
        wifiAccessPointOwner.setType(mSelectedBusiness.getPlaceTypes());
        if (mSelectedBusiness.getWebsiteUri() != null)
        {
            wifiAccessPointOwner.setUrl(mSelectedBusiness.getWebsiteUri().toString());
        }
        if (mSelectedBusiness.getLatLng() != null)
        {
            // Converts the place coordinates into the ParseGeoPoint form the owner record stores.
            wifiAccessPointOwner.setLatLng(
                    new ParseGeoPoint(
                            mSelectedBusiness.getLatLng().latitude,
                            mSelectedBusiness.getLatLng().longitude));
        }
        WifiAccessPoint wifiAccessPoint = new WifiAccessPoint();
        wifiAccessPoint.setInstanceCreatedOnClient(new Date());
        wifiAccessPoint.setSSID(mWifiConnectDataModelRequest.getSSID());
        wifiAccessPoint.setBSSID(mWifiConnectDataModelRequest.getBSSID());
        wifiAccessPoint.setIsOpen(mWifiConnectDataModelRequest.isOpen());
        wifiAccessPoint.setIsWEP(mWifiConnectDataModelRequest.isWEP());
        wifiAccessPoint.setIsWPA(mWifiConnectDataModelRequest.isWPA());
        wifiAccessPoint.setIsWPA2(mWifiConnectDataModelRequest.isWPA2());
        wifiAccessPoint.setOwner(wifiAccessPointOwner);
        // Set only when present; the open-network path in this class never stores a password on
        // the request.
        if (mWifiConnectDataModelRequest.getPassword() != null)
        {
            wifiAccessPoint.setPassword(mWifiConnectDataModelRequest.getPassword());
        }
        // The uploader is recorded only when a user is signed in.
        ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
        if (currentUser != null)
        {
            wifiAccessPoint.setUploadedBy(currentUser);
        }
        // The dialog must exist before save, because both save callbacks dismiss it.
        showWaitingDialog();
        mWifiAccessPointSaveDataModel.save(wifiAccessPoint);
    }

    private void updateConnectStatusMessage(String connectStatusMessage)
    {
        // A null or empty message hides the view with INVISIBLE, which keeps its layout space.
        if (connectStatusMessage != null && connectStatusMessage.length() > 0)
        {
            mConnectStatusTextView.setVisibility(View.VISIBLE);
            mConnectStatusTextView.setText(connectStatusMessage);
        }
        else
        {
            mConnectStatusTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConnectStatusUpdate(WifiConnectDataModelRequest wifiConnectDataModelRequest, WifiConnectStatus connectStatus, WifiConnectDataModelResponse connectStatusDataModelResponse)
    {
        // Every status updates the message, but only the terminal statuses below end the attempt.
        updateConnectStatusMessage(connectStatus.getMessage());
        int wifiConnectStatusType = connectStatus.getWifiConnectStatusType();
        // These seven statuses end the attempt; any other status is treated as progress and leaves
        // the model running.
        if ( (wifiConnectStatusType == WifiConnectStatusType.CONNECTED.getValue()) ||
                (wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_ENABLE_NETWORK.getValue()) ||
                (wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_AUTHENTICATION.getValue()) ||
                (wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue()) ||
                (wifiConnectStatusType == WifiConnectStatusType.DISCONNECTED.getValue()) ||
                (wifiConnectStatusType == WifiConnectStatusType.TIMED_OUT.getValue())||
                (wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue()) )
        {
            // Final connect state: report the outcome and release the connect data model
            String ssid = wifiConnectDataModelRequest.getSSID();
            String bssid = wifiConnectDataModelRequest.getBSSID();

            HashMap<String,Object> properties = new HashMap<>();
            properties.put("SSID",ssid);
            properties.put("BSSID",bssid);

            // Success reveals the share section, while every failure re-enables the password
            // controls and reopens the keyboard for another try.
            if (wifiConnectStatusType == WifiConnectStatusType.CONNECTED.getValue())
            {
                mShareViewGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                if(wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue())
                {
                    // A phone-missing failure additionally posts a notification before the
                    // controls are re-enabled.
                    NotificationManagerUtil.getInstance().showMissingPhoneNumberNotification(
                            this,
                            0);
                }
                enableVerifyPasswordControl();
                showPasswordKeyboard();
                properties.put("ErrorMessage",connectStatus.getMessage());
            }
            Analytics.getInstance().trackEvent("ShareWiFi Connect Complete", properties);

            // Releasing the model here lets the next connect click create a new one.
            mWifiConnectDataModel.removeCallback(this);
            mWifiConnectDataModel.tearDown();
            mWifiConnectDataModel = null;
        }
    }

    private void dismissPasswordKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPasswordTextView.getWindowToken(), 0);
    }

    private void showPasswordKeyboard()
    {
        mPasswordTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so it shows the keyboard only if it is
        // currently hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onWifiAccessPointSaveSuccess(WifiAccessPoint wifiAccessPoint)
    {
        // A successful share clears any expired-password flag stored for this SSID and BSSID.
        if (WifiAutoConnectUtils.isPasswordExpiredForWifi(this, wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID()))
            
        {
            WifiAutoConnectUtils.clearPasswordExpiredForWifi(this, wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID());
        }

        Analytics.getInstance().trackEvent(
                "ShareWiFi Hotspot Share Complete",
                wifiAccessPoint,
                null);
        Intent syncServiceIntent = new Intent(this, WifiAccessPointSyncService.class);
        // Starts WifiAccessPointSyncService through the wakeful service helper, which holds a wake
        // lock while the work runs.
        WakefulIntentService.sendWakefulWork(this, syncServiceIntent);
        mDialog.dismiss();
        // RESULT_OK tells the launching screen that the share was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onWifiAccessPointSaveError(WifiAccessPoint wifiAccessPoint, Exception exception)
    {
        HashMap<String, Object> properties = new HashMap<>();
        // The exception may be null, in which case nothing is logged and no ErrorMessage property
        // is sent.
        if (exception != null)
        {
            Log.e(TAG, exception.getMessage(),exception);
            properties.put("ErrorMessage", exception.getMessage());
        }
        Analytics.getInstance().trackEvent(
                "ShareWiFi Hotspot Share Complete",
                wifiAccessPoint,
                properties);
        mDialog.dismiss();
        // The screen stays open after an error, so the user can submit again.
        showUINotification(
                getString(R.string.share_wifi_confirm_error),
                Snackbar.LENGTH_LONG);
    }

    private void showWaitingDialog()
    {
        // Each call builds a new dialog and overwrites the previous reference.
        mDialog = new ProgressDialog(this, R.style.DialogTransparent);
        mDialog.setMessage(getString(R.string.share_wifi_sharing_status));
        mDialog.setCancelable(true);
        mDialog.show();
    }

    /**
     * Determine the type of Wifi access point we are trying to connect with and the minimum password length
     * needed by its security protocol
     *
     * @param wifiConnectDataModelRequest
     * @return  minimum length of the text for a valid password
     */
    private int getMinimumPasswordLengthForAccessPoint(WifiConnectDataModelRequest wifiConnectDataModelRequest)
    {
        // The checks run in order, so an open flag wins over any other. Example: a request marked
        // both WPA and WPA2 returns the WPA value, 8, which equals the WPA2 value anyway.
        int passwordLength = MINIMUM_PASSWORD_LENGTH_UNKNOWN;
        if (wifiConnectDataModelRequest != null)
        {
            if (wifiConnectDataModelRequest.isOpen())
            {
                passwordLength = MINIMUM_PASSWORD_LENGTH_OPEN;
            }
            else if (wifiConnectDataModelRequest.isWEP())
            {
                passwordLength = MINIMUM_PASSWORD_LENGTH_WEP;
            }
            else if (wifiConnectDataModelRequest.isWPA())
            {
                passwordLength = MINIMUM_PASSWORD_LENGTH_WPA;
            }
            else if (wifiConnectDataModelRequest.isWPA2())
            {
                passwordLength = MINIMUM_PASSWORD_LENGTH_WPA2;
            }
        }
        return passwordLength;
    }

    public void onPermissionCheckboxClickListener(View v)
    {
        // The submit button is enabled only while the permission checkbox is checked; the button
        // is looked up again on each click.
        CheckBox cb = (CheckBox) v;
        Button submitIconButton = (Button)findViewById(R.id.content_share_wifi_submit_button);
        if (cb.isChecked())
          submitIconButton.setEnabled(true);
        else
            submitIconButton.setEnabled(false);
    }
    /**
     * Called before each connect attempt, so a second attempt cannot start while one is running.
     */
    private void disableVerifyPasswordControl()
    {
        mPasswordTextView.setEnabled(false);
        mConnectButton.setEnabled(false);
    }
    /**
     * Called only after a failed terminal status, so the controls stay disabled after a successful
     * connect.
     */
    private void enableVerifyPasswordControl()
    {
        mPasswordTextView.setEnabled(true);
        mConnectButton.setEnabled(true);
    }
}
