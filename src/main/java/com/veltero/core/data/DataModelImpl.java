/*
 * Keeps a list of callbacks of type T, with each instance listed at most once, plus a Context that
 * subclasses can read through mContext. setCallback adds an instance only if it is not already
 * present, and removeCallback removes one only if it is; tearDown has an empty body.
 */
package com.veltero.core.data;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataModelImpl<T> implements DataModel<T> {

    /**
     * All the callbacks which have access to the data (data owner/consumer)
     */
    protected final List<T> mCallbacks;

    protected Context mContext;

    public DataModelImpl() {
        // Each add or remove copies the backing array, so a loop over the callbacks doesn't throw
        // while another thread changes the list.
        mCallbacks = new CopyOnWriteArrayList<T>();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setCallback(T callback) {
        if (!isCallbackInTheList(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(T callback) {
        if (isCallbackInTheList(callback)) {
            mCallbacks.remove(callback);
        }
    }

    public void tearDown() {
    }

    private boolean isCallbackInTheList(T callback) {
        if (callback != null) {
            for (T c : mCallbacks) {
                // The check compares references, so an equal but distinct object counts as a new
                // callback.
                if (c == callback) {
                    return true;
                }
            }
        }
        return false;
    }
}
