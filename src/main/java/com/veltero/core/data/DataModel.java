package com.veltero.core.data;

import android.content.Context;

public interface DataModel<T> {

    void setContext(Context context);

    /**
     * Add 'callback' callback to the list of callbacks passed on data update.
     */
    void setCallback(T callback);

    /**
     * Remove callback from the list.
     */
    void removeCallback(T callback);

    /**
     * Called before destroying the model.
     * Release all resources in this method.
     * Communicate with other components impacted by release of the resources.
     */
    void tearDown();
}
