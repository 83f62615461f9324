/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived while a game
 * activity is open. It reads back what the service posts through the shadow notification manager
 * and what it logs for the engine. push builds each message from defaults plus overrides, and it
 * sets the default time zone so the local hour is the one asked for. closeGame restores the zone
 * and clears UnityPlayer.currentActivity. Every message is read back under notification id 1, so a
 * later push replaces the earlier notification, and the counts in some tests rely on that.
 */
package com.lanrotor.hdnative;

import static com.lanrotor.hdnative.GameTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lanrotor.monsterbbc.resources.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Push messages as Firebase hands them to the service, while the game is open; the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Unity log line for a callback to Game.OnPush with an empty argument.
     */
    private static final String CALLBACK = "UnitySendMessage Game.OnPush()";
    /**
     * The zone in place before any push. push replaces the default zone, and closeGame puts this
     * one back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void openGame() {
        // The game activity is built first, so the service runs with UnityPlayer.currentActivity
        // set, as it would while the game is open.
        Robolectric.buildActivity(hdnative.class).setup();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Notifications that the service posts are read back through this shadow.
        notifications = shadowOf(service.getSystemService(NotificationManager.class));
    }

    @After
    public void closeGame() {
        TimeZone.setDefault(zone);
        // Cleared so that no later test starts with this test's activity.
        UnityPlayer.currentActivity = null;
    }

    /** Delivers a data message at the given local hour, with the game's package, title and alert unless given. */
    private Notification push(int localHour, String... keysAndValues) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the default zone so that the local time now falls in localHour, folding the
        // offset into -12 to 11 hours. For localHour 9 at UTC hour 20: floorMod(9 - 20 + 12, 24) -
        // 12 = -11, and 20 - 11 = 9.
        TimeZone.setDefault(new SimpleTimeZone((Math.floorMod(localHour - utcHour + 12, 24) - 12) * 3600000, "local"));
        Bundle data = new Bundle();
        // Defaults that every message carries unless keysAndValues sets the same key later. A null
        // value is stored as null, not skipped.
        data.putString("packageName", "com.lanrotor.monsterbbc");
        data.putString("title", "Title");
        data.putString("alert", "Text");
        // keysAndValues alternates key and value, so it must hold an even count.
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        return notifications.getNotification(1);
    }

    @Test
    public void pushPostsNotificationAndCallsTheGame() {
        Notification n = push(12, "cbclass", "Game", "cbmethod", "OnPush");
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.getSmallIcon());
        assertNotNull(n.getLargeIcon());
        // Tapping the notification opens the game activity.
        assertEquals(hdnative.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(logged("Unity", CALLBACK));
    }

    @Test
    public void noLaunchablePackageMeansNoNotificationAndNoCallback() {
        // An empty, a null and an uninstalled package name are each unlaunchable, so nothing is
        // posted and the game is not called.
        push(12, "packageName", "", "cbclass", "Game", "cbmethod", "OnPush");
        push(12, "packageName", null, "cbclass", "Game", "cbmethod", "OnPush");
        push(12, "packageName", "com.example.missing", "cbclass", "Game", "cbmethod", "OnPush");
        assertEquals(0, notifications.size());
        assertFalse(logged("Unity", CALLBACK));
    }

    @Test
    public void anotherAppWithoutIconsGetsTheGameIcon() {
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(service.getPackageManager());
        // Registers an activity that answers MAIN with LAUNCHER, which makes the other package
        // launchable without giving it any icon.
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
        Notification n = push(12, "packageName", main.getPackageName());
        // The notification opens that app's launcher activity, while its small icon falls back to
        // this app's app_icon.
        assertEquals(main, shadowOf(n.contentIntent).getSavedIntent().getComponent());
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
    }

    @Test
    public void callbackNeedsClassAndMethod() {
        // Each message lacks either the class or the method, so neither calls the game. Both post
        // under id 1, leaving one notification.
        push(12, "cbclass", "Game");
        push(12, "cbmethod", "OnPush");
        assertEquals(1, notifications.size());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void soundAndVibrationOnlyFromNineToTwentyTwo() {
        // The vibrate pattern: no delay, then 1000 ms of vibration.
        long[] buzz = {0, 1000};
        // Hours 9 and 22 are both inside the window for sound and vibration, while 23 and 8 fall
        // outside it.
        Notification both = push(9, "sound", "1", "vibrate", "1");
        assertNotNull(both.sound);
        assertArrayEquals(buzz, both.vibrate);
        // Sound "2" still turns sound on, while vibrate "0" turns vibration off.
        Notification soundOnly = push(22, "sound", "2", "vibrate", "0");
        assertNotNull(soundOnly.sound);
        assertNull(soundOnly.vibrate);
        Notification vibrateOnly = push(12, "sound", "0", "vibrate", "1");
        assertNull(vibrateOnly.sound);
        assertArrayEquals(buzz, vibrateOnly.vibrate);
        for (int hour : new int[] {23, 8}) {
            // Outside the window, sound and vibration are dropped from both the notification and
            // its channel, even though the message asks for both.
            Notification quiet = push(hour, "sound", "1", "vibrate", "1");
            assertNull(quiet.sound);
            assertNull(quiet.vibrate);
            assertNull(channel(quiet).getSound());
            assertFalse(channel(quiet).shouldVibrate());
        }
        // From Android 8 the channel decides.
        assertEquals(both.sound, channel(both).getSound());
        // The loud notification's channel carries its sound, the same vibrate pattern and a red
        // light.
        assertArrayEquals(buzz, channel(both).getVibrationPattern());
        assertEquals(Color.RED, channel(both).getLightColor());
        assertFalse(channel(soundOnly).shouldVibrate());
        assertNull(channel(vibrateOnly).getSound());
    }

    private NotificationChannel channel(Notification n) {
        // Looks up the channel the notification was posted on, by its channel id.
        return service.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId());
    }

    @Test
    public void flagsLastUntilAMessageSetsThem() {
        push(12, "sound", "1");
        // The second message does not send sound, yet its notification still has sound, because
        // the service keeps flags from earlier messages.
        Notification next = push(12, "title", "Second");
        assertNotNull(next.sound);
        assertEquals("Second", next.extras.getString(Notification.EXTRA_TITLE));
        // Both posts used id 1, so only the second remains.
        assertEquals(1, notifications.size());
    }

    @Test
    public void pushTokenIsEmptyWhileFirebaseHasNone() {
        // Starts FirebaseApp through its init provider under this app's authority, so GetPushToken
        // has an app to ask.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanrotor.monsterbbc.firebaseinitprovider");
        try {
            // With no token available, the helper answers with an empty string.
            assertEquals("", hdnative.GetPushToken(service));
        } finally {
            // FirebaseApp instances are static, so clearing them keeps later tests from seeing
            // this initialized app.
            FirebaseApp.clearInstancesForTest();
        }
    }
}
