/*
 * Measures Wi-Fi throughput for the one network named by the SSID and BSSID intent extras, then
 * records the result as a WifiQualityLog saved in the background. The work runs as a wakeful
 * intent service. doWakefulWork times a download, then an upload, and each of these steps, like
 * the final save, first checks that the device is still associated with that exact network. A
 * measurement reports 0 when the network no longer matches, when an I/O error occurs, or when no
 * bytes or no time were measured. Both requests build their URL from the domain_base_url string
 * resource plus a fresh random UUID.
 */
package com.veltero.access.services;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.R;
import com.veltero.core.Log;
import com.veltero.core.WifiQualityLog;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.UUID;

public class WifiQualityMeasurementService extends WakefulIntentService
{
    /**
     * Intent extra keys for the target network. If either is missing, the case-insensitive
     * comparison in isCurrentlyConnectedWiFi fails, so nothing is measured or saved.
     */
    public static final String EXTRA_SSID = "ssid";
    public static final String EXTRA_BSSID = "bssid";

    private static final String TAG = "WifiQualityMeasurementService";
    /**
     * Both templates take the base URL and then a request id. The id changes the query string on
     * every request, so no cached copy can answer it.
     */
    private static final String DOWNLOAD_FILE_STRING_FORMAT = "%s/public/test.jpg?r=%s";
    private static final String UPLOAD_FILE_STRING_FORMAT = "%s/upload?r=%s";

    /**
     * Chunk size used to drain the download. Only the byte count matters; the buffer contents are
     * thrown away.
     */
    private static final int BUFFER_SIZE = 1024;

    private static final int MS_IN_SECOND = 1000;
    private static final int BYTES_IN_KB = 1024;
    /**
     * 1,048,576 bytes, so speeds are reported in mebibytes per second.
     */
    private static final int BYTES_IN_MB = BYTES_IN_KB * BYTES_IN_KB;

    public WifiQualityMeasurementService()
    {
        super("WifiQualityMeasurementService");
    }

    @Override
    protected void doWakefulWork(Intent intent)
    {
        Log.d(TAG, "doWakefulWork");

        String ssid = intent.getExtras().getString(EXTRA_SSID);
        String bssid = intent.getExtras().getString(EXTRA_BSSID);

        // Download runs to completion before upload starts, so the two timings never overlap on
        // the link.
        double downloadSpeedMBps = getDownloadSpeed(ssid, bssid);
        double uploadSpeedMBps = getUploadSpeed(ssid, bssid);

        // Checked again after both measurements. If the device has left the network by now, the
        // values are discarded rather than saved.
        if (isCurrentlyConnectedWiFi(ssid, bssid))
        {
            Log.d(TAG, "Download speed (MBps): " + downloadSpeedMBps);
            Log.d(TAG, "Upload speed (MBps): " + uploadSpeedMBps);

            // save data to server
            WifiQualityLog log = new WifiQualityLog();
            log.setSSID(ssid);
            log.setBSSID(bssid);
            log.setDownloadSpeedInMBps(downloadSpeedMBps);
            log.setUploadSpeedInMBps(uploadSpeedMBps);
            log.saveInBackground();
        }
        else
        {
            Log.w(TAG, "User is no longer connected to same WiFi");
        }
    }

    /**
     * Times a full download of the test file, from before the connection opens until the stream
     * ends. Example: 2,097,152 bytes in 4,000 ms is 2 MB / 4 s = 0.5 MBps.
     */
    private double getDownloadSpeed(String ssid, String bssid)
    {
        double downloadBandwidthMBps = 0;

        if (isCurrentlyConnectedWiFi(ssid, bssid))
        {
            try
            {
                String requestId = UUID.randomUUID().toString();
                long startTimeInMs = System.currentTimeMillis();
                URL url = new URL(String.format(DOWNLOAD_FILE_STRING_FORMAT, getResources().getString(R.string.domain_base_url), requestId));

                URLConnection connection = url.openConnection();
                // Caching is turned off, and the random query is added, so the bytes really cross
                // the network.
                connection.setUseCaches(false);

                InputStream inputStream = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                int totalNumberOfBytes = 0;
                byte[] buf = new byte[BUFFER_SIZE];
                // The loop has an empty body. Each read fills buf and only its length is added to
                // the total, until read returns -1 at end of stream.
                for (int numberOfBytesInThisRead;
                     (numberOfBytesInThisRead = bufferedInputStream.read(buf)) != -1;
                     totalNumberOfBytes += numberOfBytesInThisRead)
                {
                }
                bufferedInputStream.close();

                double totalTimeInSeconds = (double) (System.currentTimeMillis() - startTimeInMs) / MS_IN_SECOND;
                double numberOfMBs = totalNumberOfBytes / ((double) BYTES_IN_MB);

                // Guards the division. An empty body, or a transfer that takes under a
                // millisecond, leaves the result at 0.
                if (numberOfMBs > 0 && totalTimeInSeconds > 0)
                {
                    downloadBandwidthMBps = numberOfMBs / totalTimeInSeconds;
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return downloadBandwidthMBps;
    }

    /**
     * Times a multipart POST of 100 KB of random bytes. Example: 102,400 bytes is 0.09765625 MB;
     * if the request takes 500 ms, the result is about 0.195 MBps.
     */
    private double getUploadSpeed(String ssid, String bssid)
    {
        double uploadBandwidthMBps = 0;

        if (isCurrentlyConnectedWiFi(ssid, bssid))
        {
            try
            {
                // generate a random string to get around caching
                String requestId = UUID.randomUUID().toString();

                String sourceFileName = "test";
                byte[] bytesToDump = new byte[100 * BYTES_IN_KB];
                // The random content is filled before the clock starts, so generating it is not
                // counted in the timing.
                new Random().nextBytes(bytesToDump);

                long startTimeInMs = System.currentTimeMillis();
                URL url = new URL(String.format(UPLOAD_FILE_STRING_FORMAT, getResources().getString(R.string.domain_base_url), requestId));

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary sent in this header must match the delimiter lines written into the
                // body below.
                httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                httpURLConnection.setRequestProperty("uploaded_file", sourceFileName);

                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                // Body layout: opening boundary, part header, blank line, file bytes, line end,
                // then the closing boundary with two trailing hyphens.
                dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";"
                        + "filename=\""
                        + sourceFileName + "\"" + LINE_END);

                dataOutputStream.writeBytes(LINE_END);

                dataOutputStream.write(bytesToDump);

                // send this bytes of data
                dataOutputStream.writeBytes(LINE_END);

                // send multipart form data necesssary after file data
                dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS
                        + LINE_END);
                dataOutputStream.close();

                // Reading the response code waits for the server's reply. This way the timing
                // covers the whole upload, not just local buffering.
                httpURLConnection.getResponseCode();
                httpURLConnection.disconnect();

                // The size comes from the array length, not from any count of bytes the server
                // confirmed.
                double numberOfMBs = bytesToDump.length / ((double) BYTES_IN_MB);
                double totalTimeInSeconds = (double) (System.currentTimeMillis() - startTimeInMs) / MS_IN_SECOND;

                if (numberOfMBs > 0 && totalTimeInSeconds > 0)
                {
                    uploadBandwidthMBps = numberOfMBs / totalTimeInSeconds;
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return uploadBandwidthMBps;
    }

    /**
     * Returns true only when the supplicant has completed association and both SSID and BSSID
     * match, ignoring case. A missing WifiManager or missing connection info yields false.
     */
    private boolean isCurrentlyConnectedWiFi(String ssid, String bssid)
    {
        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null)
        {
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
            {
                // Drops the first and last characters, the quotes around the reported SSID, so it
                // can be compared with the plain name from the extras.
                String currentSSID = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                String currentBSSID = wifiInfo.getBSSID();

                if (currentSSID != null && currentBSSID != null)
                {
                    if (currentSSID.equalsIgnoreCase(ssid) && currentBSSID.equalsIgnoreCase(
                            bssid))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Multipart framing constants used by getUploadSpeed. The closing delimiter is two hyphens,
     * the boundary, then two more hyphens.
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String BOUNDARY = "*****";
}
