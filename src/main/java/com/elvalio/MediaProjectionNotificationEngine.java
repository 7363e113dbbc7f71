/*
 * Abstracts how a single Notification is obtained, through getNotification.
 */
package com.elvalio;

import android.app.Notification;

public interface MediaProjectionNotificationEngine {

  Notification getNotification();

}
