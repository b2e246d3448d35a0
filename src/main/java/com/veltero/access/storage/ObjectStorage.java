/*
 * Runs a serial loop that moves locally stored rows to the Parse server one at a time; subclasses
 * supply the table-specific query, conversion and delete. A pass starts in tryUploadNextUpload and
 * asks the subclass for the next row. It turns the result map into a ParseObject, saves it in the
 * background, deletes the local row on success, then starts again. It stops when no row is left or
 * a step fails. The isOperationInProgress flag keeps at most one pass running, and each way a pass
 * ends clears it. Passes start after a local save, and when a Wi-Fi-with-internet broadcast
 * arrives for a signed-in user.
 */
package com.veltero.access.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.veltero.access.UserUtil;
import com.veltero.core.Log;
import com.veltero.core.network.WifiNetworkStateChangedService;
import com.veltero.core.util.HashMapUtil;

import java.util.HashMap;
import java.util.List;

public abstract class ObjectStorage<T extends ParseObject> {

    /**
     * Read and written from task and save callbacks that run on other threads, hence volatile.
     */
    private volatile boolean isOperationInProgress;

    protected ObjectStorage()
    {
        isOperationInProgress = false;
    }

    /**
     * Must be called for the Wi-Fi trigger to work. Each call registers another receiver with the
     * local broadcast manager.
     */
    public void setContext(Context context) {
        // register to listen for connect disconnect to wifi ...
        IntentFilter filter = new IntentFilter(WifiNetworkStateChangedService.ACTION_WIFI_STATE_CHANGE);
        LocalBroadcastManager.getInstance(context).registerReceiver(new WifiConnectivityChangeListener(), filter);
    }

    protected LocalDBStorage getLocalStorage() {
        return LocalDBStorage.getInstance();
    }

    /**
     * Synchronized so checking and setting the flag happen as one step. A call made while a pass
     * is running is dropped, not queued.
     */
    public synchronized void tryUploadNextUpload() {
        if (isOperationInProgress) {
            Log.w(getTag(), "operation in progress, ignoring ...");
        } else {
            isOperationInProgress = true;
            getNextObjectToUpload();
        }
    }

    private void onQueryCompletionCallback(HashMap<String, Object> objectToUploadHashMap, Exception e) {

        // A row means upload it. No row, with or without an error, ends the pass and frees the
        // flag.
        if (objectToUploadHashMap != null) {
            final T objToUpload = getObject(objectToUploadHashMap);
            // The row's _id (0 if absent) is kept so the same local row can be deleted once the
            // server save succeeds.
            uploadObjToServer(objToUpload, (int) HashMapUtil.getLongFromDoubleOrLongOrIntValue(objectToUploadHashMap, "_id", 0));
        } else if (e != null) {
            isOperationInProgress = false;
            Log.e(getTag(), "Failed to retrieve object to upload", e);
        } else {
            isOperationInProgress = false;
        }
    }

    private void uploadObjToServer(final T objectToUpload, final int id) {
        // The flag stays set during the save. On success the delete callback clears it later; on
        // failure it is cleared here, and the row stays stored for a later pass.
        objectToUpload.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    deleteObjectWithId(id);
                } else {
                    isOperationInProgress = false;
                    Log.e(getTag(), "Failed to upload object with id:" + id + " to server: " + e.getMessage(), e);
                }
            }
        });
    }

    private void onDeleteCompletionCallback(Integer id, Exception e) {
        // The flag is cleared before retrying, because tryUploadNextUpload ignores calls while it
        // is set. After a failed delete the loop stops.
        isOperationInProgress = false;
        if (e == null) {
            tryUploadNextUpload();
        } else {
            Log.e(getTag(), "Failed to delete object with id: " + id, e);
        }
    }

    /**
     * The default hooks do nothing. Each subclass overrides them to use its own table.
     */
    protected void deleteObjectWithId(int id) {
    }

    protected void getNextObjectToUpload() {

    }

    protected T getObject(HashMap<String, Object> objectHashMap) { return null; }

    protected String getTag()
    {
        return "";
    }

    protected class QueryContinuation implements Continuation<List<HashMap<String, Object>>, Void> {
        @Override
        public Void then(Task<List<HashMap<String, Object>>> task) throws Exception {
            List<HashMap<String, Object>> objectToUploadHashMapList = task.getResult();
            HashMap<String, Object> objectToUploadHashMap = null;

            // Any list size other than exactly one is treated as no row. The task's error is
            // passed along either way.
            if (objectToUploadHashMapList != null && objectToUploadHashMapList.size() == 1) {
                objectToUploadHashMap = objectToUploadHashMapList.get(0);
            }

            onQueryCompletionCallback(objectToUploadHashMap, task.getError());
            return null;
        }
    }

    protected class DeleteContinuation implements Continuation<Integer, Void> {
        @Override
        public Void then(Task<Integer> task) throws Exception {
            onDeleteCompletionCallback(task.getResult(), task.getError());
            return null;
        }
    }

    /**
     * Subclasses attach this with onSuccess, so it runs only after a local save succeeded, and
     * then starts an upload pass.
     */
    protected class SaveContinuation implements Continuation<Void, Void> {
        @Override
        public Void then(Task<Void> task) throws Exception {
            tryUploadNextUpload();
            return null;
        }
    }

    /**
     * Inner class that starts uploading pending objects once Wi-Fi with internet access is available
     */
    private class WifiConnectivityChangeListener extends BroadcastReceiver {
        /**
         * Callback when network connectivity changes.
         */
        public void onReceive(Context context, Intent intent) {
            // Starts a pass only for a signed-in user, and only when the extra reports internet
            // access. A missing extra counts as no access.
            if (WifiNetworkStateChangedService.ACTION_WIFI_STATE_CHANGE.equalsIgnoreCase(intent.getAction()))
            {
                ParseUser user = UserUtil.getInstance().getCurrentUser();
                if (user != null) {
                    boolean isConnected = intent.getBooleanExtra(WifiNetworkStateChangedService.EXTRA_WIFI_HAS_INTERNET, false);
                    if (isConnected) {
                        tryUploadNextUpload();
                    }
                }
            }
        }
    }
}
