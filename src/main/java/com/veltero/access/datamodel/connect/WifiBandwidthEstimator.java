package com.veltero.access.datamodel.connect;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.veltero.access.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Estimates the network bandwidth using ConnectionClassManager by downloading a test file,
 * and broadcasts the result (or an error) locally when done.
 *
 * Note that all API calls should be on a background thread.
 * Method calls to the ConnectionClassManager and DeviceBandwidthSampler are thread safe.
 */
public class WifiBandwidthEstimator extends AsyncTask<Void, Void, Void> {

  public static String NETWORK_BANDWIDTH_ACTION = "com.veltero.access.NETWORK_BANDWIDTH_ACTION";
  public static String EXTRA_ERROR_NETWORK_BANDWIDTH_ACTION = "EXTRA_ERROR_NETWORK_BANDWIDTH_ACTION";
  public static String EXTRA_ERROR_MESSAGE_NETWORK_BANDWIDTH_ACTION = "EXTRA_ERROR_MESSAGE_NETWORK_BANDWIDTH_ACTION";

  private static String TAG = "DownloadImage";
  private Context mContext;

  private static final int MAX_TRIES = 10;

  private int mTries = 0;
  private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
  private String mErrorMessage = "";
  private WifiConnectStatusType mErrorType = WifiConnectStatusType.UNKNOWN;

  private DeviceBandwidthSampler mDeviceBandwidthSampler;
  private ConnectionClassManager mConnectionClassManager;

  public WifiBandwidthEstimator(Context context) {
    mContext = context;
    mConnectionClassManager = ConnectionClassManager.getInstance();
    mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
  }
  @Override protected void onPreExecute() {
    mErrorMessage = "";
    mErrorType = WifiConnectStatusType.UNKNOWN;
    mTries = 0;
  }

  @Override protected Void doInBackground(Void... voids) {
    // Loop until we have reached a bandwidth measurement we are confident about.
    while(shouldTryAnotherDownload()) {
      mDeviceBandwidthSampler.startSampling();

      // Perform a file download to time the bandwidth.
      try {
        // Arbitrarily download a raw image. The given image is just to time the download
        // and should not be tampered with or used in any production application.
        // Can download from any public server.
        // Ideally, this will be a file approximately the size of files used by your app.

        URL url =
            new URL("http://speedtest.example/test.jpg");

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // 120000 ms is two minutes, for both connect and read.
        urlConnection.setConnectTimeout(120000);
        urlConnection.setReadTimeout(120000);
        // Each download must come from the network for the timing to mean anything.
        urlConnection.setUseCaches(false);
        // Redirects must not be followed, or a 301/302 would never show up as the status code
        // checked below.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.connect();

        int statusCode = urlConnection.getResponseCode(); // This will read a byte from the HTTP connection!

        // If there is a captive portal we may be redirected... 
        // We need web authentication...
        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP)
        {
          mErrorMessage = mContext.getResources().getString(R.string.connect_requires_web_authentication_state_message);
          mErrorType = WifiConnectStatusType.CONNECT_ERROR_REQUIRES_WEB_AUTHENTICATION;
          // The return skips the stopSampling after the try, so sampling is stopped here.
          mDeviceBandwidthSampler.stopSampling();
          urlConnection.disconnect();
          // We need to go through web authentication
          return null;
        }
        else
        {
          try (InputStream is = urlConnection.getInputStream()) {
            // Do nothing with the bytes, just pull them down.
            byte[] buffer = new byte[1024];
            while (is.read(buffer) != -1 && !isCancelled()) ;
          }
          urlConnection.disconnect();
        }
      } catch (IOException e) {
        // A non-UNKNOWN error type makes shouldTryAnotherDownload return false, so this attempt is
        // the last.
        mErrorType = WifiConnectStatusType.CONNECT_WEB_DOWNLOAD_ERROR;
        mErrorMessage = mContext.getResources().getString(R.string.connect_no_internet_access_detected_state_message);
      }

      // Runs after a failed download too, so every startSampling is paired with a stop.
      mDeviceBandwidthSampler.stopSampling();
      mTries++;
      // Read after every attempt; this value drives the loop condition.
      mConnectionClass = mConnectionClassManager.getCurrentBandwidthQuality();
    }

    return null;
  }

  @Override protected void onPostExecute(Void v) {
    // UNKNOWN means no error; receivers tell success by the missing error extras.
    if (mErrorType != WifiConnectStatusType.UNKNOWN)
    {
      Intent intent = new Intent();
      intent.setAction(NETWORK_BANDWIDTH_ACTION);

      // Add data
      intent.putExtra(EXTRA_ERROR_NETWORK_BANDWIDTH_ACTION, mErrorType.getValue());
      intent.putExtra(EXTRA_ERROR_MESSAGE_NETWORK_BANDWIDTH_ACTION, mErrorMessage);

      LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }
    else
    {
      Intent intent = new Intent();
      intent.setAction(NETWORK_BANDWIDTH_ACTION);

      LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }
  }

  /**
   * Try another download if not cancelled, no error occurred and we still have data samples to
   * collect (in at most MAX_TRIES downloads) or have not yet made three downloads.
   * @return true if we should try another download to get our data measurement.
   */
  private boolean shouldTryAnotherDownload() {

    // We error, stop
    if (mErrorType != WifiConnectStatusType.UNKNOWN)
    {
      // An error ends the loop even before the three minimum downloads.
      return false;
    }

    boolean stillCollectingData = mConnectionClass == ConnectionQuality.UNKNOWN;
    // && binds tighter than ||, so cancellation always stops the loop; otherwise the first three
    // downloads (mTries 0, 1, 2) always run, and further ones run only while the quality is still
    // UNKNOWN, up to MAX_TRIES. A quality known after one download still gives three downloads;
    // one that stays UNKNOWN stops at ten.
    return !isCancelled() && (stillCollectingData && mTries < MAX_TRIES || mTries <= 2); // Always make at least three downloads
  }

}
