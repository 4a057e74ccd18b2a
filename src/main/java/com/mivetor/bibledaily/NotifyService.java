/*
 * Posts one "Today's Quote" notification each time the service is started, and tapping it opens
 * Main2Activity. The ModeType preference chooses a plain, vibrating or default-sound notification.
 * While alive, the service listens for its own NotifyServiceAction broadcast; one carrying the
 * stop code stops the service and clears all of its notifications. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls stay paired.
 */
package com.mivetor.bibledaily;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

public class NotifyService extends Service {
    /**
     * Fixed id, so each start replaces the earlier notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 786;
    private NotificationManager notificationManager;
    NotifyServiceReceiver notifyServiceReceiver;
    private PendingIntent pendingIntent;
    static final String ACTION = "NotifyServiceAction";
    static final String STOP_SERVICE_BROADCAST_KEY = "StopServiceBroadcastKey";
    static final int RQS_STOP_SERVICE = 1;

    @Override
    public void onCreate() {
        notifyServiceReceiver = new NotifyServiceReceiver();
        registerReceiver(notifyServiceReceiver, new IntentFilter(ACTION));
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getApplicationContext();

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The old notification is cancelled first, even when the chosen mode ends up posting
        // nothing.
        notificationManager.cancel(NOTIFICATION_ID);

        Intent myIntent = new Intent(this, Main2Activity.class);
        // CLEAR_TOP removes activities above an existing Main2Activity, and NEW_TASK is needed to
        // start an activity from a service context.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // PendingIntent flags: any earlier one is replaced, and it is immutable, as Android 12 and
        // later require.
        pendingIntent=PendingIntent.getActivity(context, 0,
                myIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // prepare intent which is triggered if the
        // notification is selected

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("Today's Quote");
        mBuilder.setContentText("Tap here to Read");
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);



        final SharedPreferences SPNotify = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "2" is plain, "3" vibrates, "4" plays the default sound; the default is "2", and any
        // other value, such as "1", posts no notification.
        String ModeType = SPNotify.getString("ModeType", "2");


        if(ModeType.equals("2"))
        {
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

// build notification on status bar
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        }
        else if(ModeType.equals("3"))
        {
            // Alternating off and on durations in milliseconds, starting with a delay: wait 1s,
            // vibrate 1s, pause 1s, vibrate 1s, pause 1s, which gives two pulses.
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            mBuilder.setVibrate(pattern);
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

// build notification on status bar
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());


        }

        else if(ModeType.equals("4"))
        {
            // Default notification sound
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            mBuilder.setSound(alarmSound);

            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

// build notification on status bar
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());


        }


        // Returns the base Service restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notifyServiceReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public class NotifyServiceReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which is not RQS_STOP_SERVICE, so such broadcasts are
            // ignored.
            int intentExtra = intent.getIntExtra(
                    NotifyService.STOP_SERVICE_BROADCAST_KEY, 0);

            if(intentExtra == NotifyService.RQS_STOP_SERVICE){
                // stopSelf ends the service, after which onDestroy unregisters this receiver;
                // cancelAll then removes every notification this app has posted.
                stopSelf();
                NotificationManager nManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancelAll();
            }
        }

    }

}
