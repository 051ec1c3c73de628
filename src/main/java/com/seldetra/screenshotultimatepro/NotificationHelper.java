package com.seldetra.screenshotultimatepro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationHelper {

    /**
     * Builds a notification with a title, text and tap intent; returns null if building throws.
     */
    public static Notification buildNotification(Context context, PendingIntent contentIntent, String contentTitle, String contentText) {
        Notification notification = null;
        try {
            android.support.v4.app.i.d mBuilder = new android.support.v4.app.i.d(context);
            mBuilder.a();
            mBuilder.a(contentTitle);
            mBuilder.b(contentText);
            mBuilder.a(contentIntent);

            notification = mBuilder.b();
        } catch (Exception e) {
        }

        return notification;
    }

}
