/*
 * Handles broadcasts from the cloud messaging service and sorts each intent into a registration
 * error, an unregistration, a new registration id or a push message. The first three branches
 * store the id when one arrives, then close the Google dialog on the splash activity held by the
 * ResourceCuponStar singleton, if one is set. A push message goes through MessageParser to get its
 * text and target intent. It is then posted as a system notification that opens that target when
 * tapped, and saved through ManagerData.
 */
package co.solvalor.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import co.solvalor.R;
import co.solvalor.activities.SplashLoginActivity;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Notification;
import co.solvalor.resource.ResourceCuponStar;

public class GCMBroadcastReceiver extends BroadcastReceiver{

    final static String TAG = "GCMReceiver";
    public static final String NOTIFICATION_ARRIVED_INTENT = "notification_arrived_receivers_carrefour";

    public GCMBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Null unless the splash screen has registered itself, so each branch checks it before
        // closing the dialog.
        SplashLoginActivity splashLoginActivity = ResourceCuponStar.getInstance(context).getSplashLoginActivity();
        //Gather registration and notification data
        String registration = intent.getStringExtra("registration_id");
        // The checks run in this order. An intent with an error extra is treated as a failure even
        // if it also holds a registration id. Only an intent with none of the three extras counts
        // as a message.
        if(intent.getStringExtra("error") != null) {
            // Registration has failed.
            if (splashLoginActivity != null) {
                splashLoginActivity.dismissGoogleDialog();
            }
        } else if (intent.getStringExtra("unregistered") != null) {

            if (splashLoginActivity != null) {
                splashLoginActivity.dismissGoogleDialog();
            }

        } else if (registration != null) {

            GoogleCloudMessagingUtilities.setRegistrationId(context, registration);
            if (splashLoginActivity != null) {
                splashLoginActivity.dismissGoogleDialog();
            }

        } else {

            sendNotification(context, intent.getExtras());

            // Reports success to the sender of an ordered broadcast once the notification has been
            // posted.
            setResultCode(Activity.RESULT_OK);
        }
    }

    private void sendNotification(Context context, Bundle bundle) {

        // Set name of the notification and click action
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent carries the payload's object id and a from-notification flag. It opens the
        // coupon detail only when the payload's view is coupon, otherwise the splash activity.
        Intent notificationIntent = MessageParser.getIntent(context, bundle);
        String message = MessageParser.getMessage(bundle);
        // The current time is used as the id so that each message gets a new notification rather
        // than replacing the previous one, and as the request code so that each notification
        // keeps a PendingIntent with its own extras.
        int notificationId = (int) System.currentTimeMillis() % Integer.MAX_VALUE;
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message));
        int defaults = 19;

        mBuilder.setDefaults(defaults);
        mNotificationManager.notify(notificationId, mBuilder.build());

        //save notifcation
        ManagerData.getInstance(context).saveNotification(new Notification(message));
    }
}
