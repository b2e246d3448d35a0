/*
 * Caches one response per access point id in an in-memory map held by each instance; stored values
 * last only until clearUserData empties the map.
 */
package com.veltero.access.storage;

import android.content.Context;

import java.util.HashMap;

public class Storage<T>
{
    private HashMap<String, T>  mResponse = new HashMap<>();

    protected Storage()
    {

    }

    public void clearUserData(Context context)
    {
        mResponse.clear();
    }

    public T readResponseFromDisk(Context context, String wifiAccessPointId)
    {
        if(wifiAccessPointId == null)
        {
            return  null;
        }

        return mResponse.get(wifiAccessPointId);
    }

    public void storeResponseOnDisk(Context context, String wifiAccessPointId, T response)
    {
        // Rejecting nulls keeps a null read result meaning only that nothing is stored for that
        // id.
        if( (wifiAccessPointId == null) || (response == null))
        {
            return;
        }

        mResponse.put(wifiAccessPointId, response);
    }
}
