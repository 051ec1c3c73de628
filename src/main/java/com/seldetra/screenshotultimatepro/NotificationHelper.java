/*
 * Builds a basic notification with the app's launcher icon, the given title and text, and a tap
 * intent, using the support library builder.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationHelper {

    public static Notification buildNotification(Context context, PendingIntent contentIntent, String contentTitle, String contentText) {
        // Stays null if any builder step throws, so callers must handle a null result.
        Notification notification = null;
        try {
            android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(contentText);
            mBuilder.setContentIntent(contentIntent);

            // getNotification is the builder's older name for build.
            notification = mBuilder.getNotification();
        } catch (Exception e) {
        }

        return notification;
    }

}
