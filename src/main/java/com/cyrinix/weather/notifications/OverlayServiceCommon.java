package com.cyrinix.weather.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.cyrinix.weather.utility.ImageManager;

/**
 * Shows the weather alarm that UpdateService.showAlarm starts with the action "STAY" as a
 * notification built from the extras; a tap on it sends the "action" PendingIntent. The service
 * stops itself after each start.
 */
public class OverlayServiceCommon extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("STAY".equals(intent.getAction())) {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(ImageManager.getResId(intent.getStringExtra("icon"), Drawable.class))
                    .setContentTitle(intent.getStringExtra("location"))
                    .setContentText(intent.getStringExtra("temp") + " " + intent.getStringExtra("weatherapprox") + ", " + intent.getStringExtra("minmax"))
                    .setSubText(intent.getStringExtra("updatetime"))
                    .setContentIntent((PendingIntent) intent.getParcelableExtra("action"))
                    .setAutoCancel(true)
                    .build();
            // One of the ids 200 to 249 that showAlarm clears before each alarm.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(200, notification);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
