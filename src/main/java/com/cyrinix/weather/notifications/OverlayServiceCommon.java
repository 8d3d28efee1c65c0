package com.cyrinix.weather.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OverlayServiceCommon extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
