package com.veltero.access.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppLocationBackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
