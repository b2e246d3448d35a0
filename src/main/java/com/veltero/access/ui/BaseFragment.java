/*
 * Shows data for a selected Wi-Fi access point and switches the screen among loading, error,
 * no-data and loaded panes. When the view is created, a posted task calls
 * renderUIForWifiAccessPoint. That method shows the loading state, renders any response cached by
 * the subclass's Storage, then calls a Parse cloud function named by the subclass.
 * CloudFunctionCallback writes successful results to storage and renders them only if that access
 * point is still the selected one; failures show the error state under the same condition.
 * Subclasses supply getStorage, getCloudFunctionName and renderResponse.
 */
package com.veltero.access.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.veltero.access.ParseErrorHandler;
import com.veltero.access.R;
import com.veltero.access.storage.Storage;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;

import java.util.HashMap;

public class BaseFragment<T> extends Fragment
{
    private static final String TAG                     = "BaseFragment";
    protected            View                   mLoadedView;
    protected            ProgressBar            mProgressBar;
    protected            TextView               mErrorTextView;
    protected            TextView               mNoDataTextView;
    protected            TextView               mLoadedStateTextView;
    public WifiAccessPoint mSelectedWifiAccessPoint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //render the selected access point shortly after the view is returned
        Handler handler = new Handler();
        // The task goes through a Handler, so it runs only after this call returns and the
        // fragment's view is in place.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                renderUIForWifiAccessPoint(mSelectedWifiAccessPoint);
            }
        }, 1);

        // Fragment's default implementation returns null, so a subclass must supply the actual
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void renderUIForWifiAccessPoint(WifiAccessPoint wifiAccessPoint)
    {
        // A null access point does nothing and leaves every pane as it was.
        if (wifiAccessPoint != null)
        {
            showLoadingState(null);

            // A cached response is rendered before the network call so the screen has content at
            // once; the server reply may render over it later.
            Object response = null;
            if (getStorage() != null)
            {
                response = getStorage().readResponseFromDisk(getActivity().getApplicationContext(), wifiAccessPoint.getObjectId());
            }
            if (response != null)
            {
                renderResponse((T) response);
            }
            fetchDataFromServer(wifiAccessPoint);
        }
    }

    protected void showLoadingState(String message)
    {
        Log.d(TAG, "showLoadingState");

        // Each state method hides the other panes before showing its own. setVisibility ignores
        // null views, so a subclass may leave any pane unassigned.
        setVisibility(mLoadedView, View.GONE);
        setVisibility(mErrorTextView, View.GONE);
        setVisibility(mNoDataTextView, View.GONE);
        setVisibility(mLoadedStateTextView, View.GONE);
        setVisibility(mProgressBar, View.VISIBLE);
    }

    protected void showErrorState(String error)
    {
        Log.d(TAG, "showErrorState");

        setVisibility(mProgressBar, View.GONE);
        setVisibility(mLoadedView, View.GONE);
        setVisibility(mNoDataTextView, View.GONE);
        setVisibility(mLoadedStateTextView, View.GONE);
        // The error view becomes visible only when the message is non-empty (see setTextView).
        setTextView(mErrorTextView, error);
    }

    protected void showLoadedState()
    {
        this.showLoadedState(null);
    }

    protected void showLoadedState(String message)
    {
        Log.d(TAG, "showLoadedState");

        setVisibility(mProgressBar, View.GONE);
        setVisibility(mNoDataTextView, View.GONE);
        setVisibility(mErrorTextView, View.GONE);
        // With a null or empty message the status text stays hidden while the loaded view still
        // appears.
        setTextView(mLoadedStateTextView, message);
        setVisibility(mLoadedView, View.VISIBLE);
    }

    protected void showNoDataState(String message)
    {
        Log.d(TAG, "showNoDataState");

        setVisibility(mProgressBar, View.GONE);
        setVisibility(mLoadedView, View.GONE);
        setVisibility(mErrorTextView, View.GONE);
        setVisibility(mLoadedStateTextView, View.GONE);
        setTextView(mNoDataTextView, message);
    }

    private void setTextView(TextView textView, String message)
    {
        if (textView != null)
        {
            // A null or empty message clears and hides the view rather than showing a blank label.
            if (message != null && message.length() > 0)
            {
                textView.setText(message);
                textView.setVisibility(View.VISIBLE);
            }
            else
            {
                textView.setText("");
                textView.setVisibility(View.GONE);
            }
        }
    }

    private void setVisibility(View view, int visibility)
    {
        if (view != null)
        {
            // Visibility is changed only when it differs from the current value.
            if (view.getVisibility() != visibility)
            {
                view.setVisibility(visibility);
            }
        }
    }

    protected void setTitle(String name)
    {
        // This needs an attached activity whose layout contains a view with id toolbar.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(name);
    }

    protected Storage<T> getStorage()
    {
        // A null result means no cache: renderUIForWifiAccessPoint then skips the disk read.
        return null;
    }

    protected void fetchDataFromServer(WifiAccessPoint accessPoint)
    {
        String cloudCodeFunctionName = getCloudFunctionName();
        // Without a function name no request is sent, and the loading state stays up.
        if (cloudCodeFunctionName != null)
        {
            HashMap<String, String> parameters = new HashMap<String, String>();
            // The object id sent under the key "id" also keys the disk cache and is matched
            // against the selection in the callback.
            parameters.put("id", accessPoint.getObjectId());

            ParseCloud.callFunctionInBackground(getCloudFunctionName(), parameters, new CloudFunctionCallback(getStorage(), accessPoint.getObjectId()));
        }
    }

    protected void renderResponse(T response)
    {
        //override in child and render your UI
    }

    protected String getCloudFunctionName()
    {
        //override in child and return the corresponding server function name
        return null;
    }

    private void onCloudFunctionError(Exception error)
    {
        // The exception is not inspected, and the same fixed message is always shown.
        showErrorState("Something went wrong. Please try again later.");
    }

    private void onCloudFunctionSuccess(T response)
    {
        renderResponse(response);
    }

    protected WifiAccessPoint getSelectedWifiAccessPoint()
    {
        return mSelectedWifiAccessPoint;
    }

    public void setSelectedWifiAccessPoint(WifiAccessPoint accessPoint)
    {
        mSelectedWifiAccessPoint = accessPoint;
    }

    /**
     * Holds the storage and the id of the access point that was requested, so a late reply can be
     * checked against whatever is selected when it arrives.
     */
    protected class CloudFunctionCallback implements FunctionCallback<T>
    {
        private Storage mStorage;
        private String  mWifiAccessPointId;

        public CloudFunctionCallback(Storage storage, String wifiAccessPointId)
        {
            mStorage = storage;
            mWifiAccessPointId = wifiAccessPointId;
        }

        @Override
        public void done(T object, ParseException e)
        {
            boolean isResponseApplicableForSelectedAccessPoint = false;
            // The ids are compared case-insensitively. For example, if point A was requested and
            // the user then selected B, A's reply fails this check and is not rendered.
            if ((getSelectedWifiAccessPoint() != null) && (getSelectedWifiAccessPoint().getObjectId() != null) &&(getSelectedWifiAccessPoint().getObjectId().equalsIgnoreCase(mWifiAccessPointId)))
            {
                isResponseApplicableForSelectedAccessPoint = true;
            }

            if (e == null && object != null)
            {
                // A reply that arrives after the fragment has detached is neither cached nor
                // rendered, because storage needs the application context.
                if(getActivity()!= null) {
                    mStorage.storeResponseOnDisk(getActivity().getApplicationContext(), mWifiAccessPointId, object);
                    if (isResponseApplicableForSelectedAccessPoint)
                    {
                        onCloudFunctionSuccess(object);
                    }
                }
            }
            else
            {
                // A null object without an exception also counts as a failure and shows the error.
                // ParseErrorHandler receives only real exceptions.
                if (isResponseApplicableForSelectedAccessPoint)
                {
                    if (e != null)
                    {
                        ParseErrorHandler.handleParseError(e);
                    }
                    onCloudFunctionError(e);
                }
            }
        }
    }
}
