/*
 * Runs as a foreground service with a low-importance notification while screen capture is active.
 * MediaProjectionHelper starts it before asking for capture permission and stops it during
 * teardown. On Android 10 and later it declares the media projection foreground type, which the
 * system requires before a MediaProjection can be obtained.
 */
package com.elvalio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.elvalio.MediaProjectionNotificationEngine;
import com.elvalio.R;

/**
 * 录屏前台服务：系统要求使用 MediaProjection 时有一个前台服务在运行
 */
public class MediaProjectionService extends Service {
    private static final String CHANNEL_ID = "screen_capture";
    private static final int NOTIFICATION_ID = 1001;

    private final MediaProjectionNotificationEngine notificationEngine = new MediaProjectionNotificationEngine() {
        @Override
        public Notification getNotification() {
            Notification.Builder builder;
            // Notification channels exist from Android 8 (O) onward, and creating a channel again
            // with an existing id changes nothing, so running this on every start has no side
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.screenshot), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(MediaProjectionService.this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(MediaProjectionService.this);
            }
            return builder.setSmallIcon(R.mipmap.live_selected)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.screen_capture_running))
                    .build();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // startForeground must be called promptly after the service is started, or the system
            // stops the service.
            startForeground(NOTIFICATION_ID, notificationEngine.getNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notificationEngine.getNotification());
        }
        // With START_NOT_STICKY, the system does not recreate the service if the process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is controlled only by starting and
        // stopping it.
        return null;
    }
}
