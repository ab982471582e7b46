/*
 * Reacts to push-messaging callbacks from GcmHandler. On a new registration token it sends the
 * token to the server through PushRegistrationRequestTask, together with the device id and current
 * application id held statically in MobyKActivity. On an incoming message it shows a system
 * notification, built from the intent's "message" and "title" extras, that opens the app's
 * launcher activity when tapped. The error and unregistration callbacks do nothing.
 */
package com.zenravel.client.android.mobyk.services.push.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.PushRegistrationRequestTask;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;

public class GcmMessageHandler extends GcmHandler {

    @Override
    protected void onError(Context context, String error) {

    }

    // On envoie le token au serveur
    @Override
    protected void onRegistration(Context context, String registrationToken) {
        PushRegistrationRequestTask task = new PushRegistrationRequestTask(context);
        task.delegate = null; // Aucune autre action n'est effectuée après enregistrement ...
        // The token is registered as production only when the "isProd" integer property equals 1;
        // any other value, for example 0, registers it as non-production.
        boolean isProd = ApplicationUtils.getIntProperties(context, "isProd") == 1;
        task.sendRegistrationToken(MobyKActivity.deviceId, registrationToken, MobyKActivity.currentApplicationId, isProd);
    }

    @Override
    protected void onUnregistration(Context context) {

    }

    // Un message a été reçu du serveur
    @Override
    protected void onMessageReceived(Context context, Intent intent) {

        String msg = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");

        // The notification uses the application's own icon resource.
        int icon = context.getApplicationInfo().icon;

        // get Notification service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = CompatibilityUtils.buildNotification(context, icon, msg, System.currentTimeMillis());
        // The activity to open is looked up at run time from the package's launch intent, so the
        // notification opens whichever activity the manifest marks as the launcher.
        String className = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .getComponent().getClassName();
        Class<?> mainActivity = null;

        try {
            mainActivity = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent notificationIntent = new Intent(context.getApplicationContext(), mainActivity);

        PendingIntent intentService = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, msg, intentService);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Every notification uses the same id, so a new one replaces the previous one
        int msgId = 1;

        notificationManager.notify(msgId, notification);
    }
}
