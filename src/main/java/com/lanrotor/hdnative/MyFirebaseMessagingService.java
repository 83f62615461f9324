/*
 * Turns each incoming Firebase data message into one system notification that opens another
 * installed app, and can then call back into Unity code. onMessageReceived reads the data keys and
 * passes them to showNotification. showNotification builds a launch intent for the named package
 * and, on Android 8 and later, picks a notification channel from the sound and vibration flags. It
 * then borrows icons from the target package's resources and posts the notification. Sound and
 * vibration apply only from 09:00 to 22:59 local time, and the flags live in instance fields, so
 * they carry over between messages handled by the same service instance.
 */
package com.lanrotor.hdnative;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String message;
    String title;
    /**
     * These flags keep the value from the last message that carried the key, so a message without
     * "sound" or "vibrate" reuses the earlier setting rather than resetting it to false.
     */
    boolean sound = false;
    boolean vibrate = false;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String title, body, pkg, callback_class, callback_func;


        // Any nonzero integer, such as "2", turns the flag on. A value that is not an integer
        // makes parseInt throw NumberFormatException out of this method.
        if(remoteMessage.getData().containsKey("sound"))
            sound = Integer.parseInt(remoteMessage.getData().get("sound")) != 0;

        if(remoteMessage.getData().containsKey("vibrate"))
            vibrate = Integer.parseInt(remoteMessage.getData().get("vibrate")) != 0;


        // A missing key gives null, and a null or empty packageName makes showNotification return
        // without posting anything.
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("alert");
        pkg = remoteMessage.getData().get("packageName");

        // These name an optional Unity callback target, and both must be non-empty for the
        // callback to be sent.
        callback_class = remoteMessage.getData().get("cbclass");
        callback_func = remoteMessage.getData().get("cbmethod");



        showNotification(title, body, pkg, callback_class, callback_func);

    }

    private void showNotification(String title, String body, String pkg, final String callback_class, final String callback_method)
    {
        // No notification is posted without a target package to launch.
        if(pkg == null || pkg.isEmpty())
            return;


        Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        // Nor when the package is not installed or has no launcher activity.
        if(intent == null)
            return;
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP together
        // with SINGLE_TOP brings an already running instance forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this pending intent launch the app only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: at 08:59 the hour is 8, so the notification is silent; at 22:30 the hour is 22,
        // so sound and vibration are allowed.
        boolean soundHours = hour >= 9 && hour <= 22;



        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not change its importance after it
            // was first created. The channel, not the builder, decides sound, vibration and lights,
            // so each sound and vibration setting below, quiet hours included, has its own channel.
            boolean channelSound = sound && soundHours;
            boolean channelVibrate = vibrate && soundHours;
            // Example: with sound on and vibrate off at 10:00 the id is "channel-01-sound", while
            // the same message at 23:00 gives "channel-01-silent". That makes four possible ids in
            // all.
            String channelId = "channel-01" + (channelSound ? "-sound" : "-silent") + (channelVibrate ? "-vibrate" : "");
            NotificationChannel mChannel = new NotificationChannel(channelId, "Stealer", importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // A null sound makes the channel silent.
            mChannel.setSound(channelSound ? sound_uri : null, null);
            mChannel.setVibrationPattern(channelVibrate ? new long[]{0, 1000} : null);
            notificationManager.createNotificationChannel(mChannel);
            builder = new Notification.Builder(this, channelId);


        }
        else
        {
            // Android versions before 8 have no channels, so sound and vibration come only from
            // the builder settings further down.
            builder = new Notification.Builder(this);
        }

        // 아이콘, 제목
        try {

            // Icons are read from the target package's resources, not this app's. A missing
            // package, a drawable name that resolves to id 0, or a non-bitmap drawable throws one
            // of the caught exceptions.
            Resources res = this.getPackageManager().getResourcesForApplication(pkg);
            int resId = res.getIdentifier("pushicon", "drawable", pkg);

            android.util.Log.d("SampleStudio", "samplestudio resourceId : " + resId);
            BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(resId);
            if(drawable != null) {
                android.util.Log.d("SampleStudio", "resource LoadSuccess");
            }else {
                android.util.Log.d("SampleStudio", "samplestudio resource Load Failed");
            }

            int resAppId = res.getIdentifier("app_icon", "drawable", pkg);
            BitmapDrawable appDrawable = (BitmapDrawable) res.getDrawable(resAppId);

            // Icon.createWithBitmap exists only from Android 6, so older versions set the small
            // icon from the resource id instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setSmallIcon(Icon.createWithBitmap(drawable.getBitmap()));

                builder.setLargeIcon(appDrawable.getBitmap());
                builder.setColor(Color.BLUE);

            }
            else
            {
                builder.setSmallIcon(resId);
                builder.setLargeIcon(appDrawable.getBitmap());
            }

        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | ClassCastException e) {
            android.util.Log.d("SampleStudio", "samplestudio NameNotFoundException : " + e);
            e.printStackTrace();
            // A notification needs a small icon; this app's own icon stands in.
            builder.setSmallIcon(getApplicationInfo().icon);
        }




        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);


        // Outside 09:00 to 22:59 neither sound nor vibration is set here. On Android 8 and later
        // the channel chosen above already decides this.
        if(soundHours) {
            if (sound && vibrate) {
                builder.setSound(sound_uri);
                builder.setVibrate(new long[]{0, 1000});
            } else if (sound) {
                builder.setSound(sound_uri);
            } else if (vibrate) {
                builder.setVibrate(new long[]{0, 1000});
            }
        }

        // The fixed id 1 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(1, builder.build());



        if (callback_class != null && callback_method != null && !callback_class.isEmpty() && !callback_method.isEmpty()) {

            try {



                // currentActivity is null when no Unity activity is running, for example when a
                // push arrives while the game is closed, and then no callback is made.
                if (UnityPlayer.currentActivity != null) {


                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // UnitySendMessage calls the method named callback_method on the
                            // GameObject named callback_class, passing an empty string.
                            UnityPlayer.UnitySendMessage(callback_class, callback_method, "");
                        }
                    });
                }
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }



}
