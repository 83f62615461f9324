/*
 * Drives the game activity and its static helpers under Robolectric. Each test builds the
 * activity, or adds a fake package to the shadow package manager, then calls a helper. It then
 * checks the permission requests, files or log lines the helper leaves behind. logged is the
 * shared log check, and PushTest imports it too.
 */
package com.lanrotor.hdnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.lanrotor.monsterbbc.Manifest;
import com.lanrotor.monsterbbc.resources.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The game's activity as the launcher opens it, and the static calls that the game's scripts make. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Robolectric's application for this test. Its package manager is shadowed, so install can add
     * packages that the helpers then query.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    @After
    public void closeGame() {
        // currentActivity is static and outlives the test, so without this a later test would
        // still see this test's activity.
        UnityPlayer.currentActivity = null;
    }

    /**
     * True when any line logged under tag equals message exactly. It is static so that PushTest
     * can import it.
     */
    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    private hdnative openGame() {
        // Resolves the launcher entry of this app's package. The assert checks that it points at
        // hdnative before the activity is built from that same intent.
        Intent launch = pm.getLaunchIntentForPackage("com.lanrotor.monsterbbc");
        assertEquals(hdnative.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume. launcherOpensTheGame expects
        // it to be UnityPlayer.currentActivity afterwards.
        return Robolectric.buildActivity(hdnative.class, launch).setup().get();
    }

    /**
     * Adds a package to the shadow package manager. With no signatures given, signatures is an
     * empty array. enabled is what isInstallApp checks.
     */
    private void install(String packageName, boolean enabled, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        info.signatures = signatures;
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void launcherOpensTheGame() {
        assertSame(openGame(), UnityPlayer.currentActivity);
    }

    @Test
    public void resourceConstantsNameWhatIsPackaged() throws Exception {
        Resources res = app.getResources();
        assertEquals("pushicon", res.getResourceEntryName(R.drawable.pushicon));
        assertEquals("app_icon", res.getResourceEntryName(R.drawable.app_icon));
        assertEquals("network_security_config", res.getResourceEntryName(R.xml.network_security_config));
        ApplicationInfo appInfo = app.getApplicationInfo();
        assertEquals(R.drawable.app_icon, appInfo.icon);
        assertEquals(res.getString(R.string.app_name), appInfo.loadLabel(pm).toString());
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Expects C2D_MESSAGE to be the first permission the manifest declares.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void countryComesFromTheLocale() {
        // The qualifiers set the locale to Korean in Korea, so the country read from the locale is
        // KR.
        assertEquals("KR", hdnative.GetCountry(app));
    }

    @Test
    public void installedAppMustBeEnabled() {
        install("com.example.on", true);
        install("com.example.off", false);
        // Spaces around the name are tolerated: the padded name still finds the enabled package.
        assertTrue(hdnative.isInstallApp(app, " com.example.on "));
        // An installed but disabled package counts as not installed, and so does one that was
        // never installed.
        assertFalse(hdnative.isInstallApp(app, "com.example.off"));
        assertFalse(hdnative.isInstallApp(app, "com.example.missing"));
    }

    @Test
    public void missingPermissionsAreRequestedThroughTheGame() {
        ShadowActivity game = shadowOf(openGame());
        String accounts = android.Manifest.permission.GET_ACCOUNTS;
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

        hdnative.AcquirePermission(app);
        // Both permissions are missing at first, so both are requested together, accounts before
        // storage, under request code 10.
        assertArrayEquals(new String[] {accounts, storage}, game.getLastRequestedPermission().requestedPermissions);
        assertEquals(10, game.getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(storage);
        assertTrue(hdnative.CheckPermission(app, storage));
        assertFalse(hdnative.CheckPermission(app, accounts));
        // Once storage is granted, only accounts is still missing, so it heads the new request.
        hdnative.AcquirePermission(app);
        assertEquals(accounts, game.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void templateLinkLogsKeyHashAndTemplateId() throws Exception {
        byte[] certificate = {1, 2, 3, 4};
        install("com.ttgames.mysingerconcert", true, new Signature(certificate));
        hdnative.SendLink2(app);
        // The expected hash is the Base64 of the SHA-1 digest of the certificate bytes.
        // Base64.DEFAULT ends the text with a newline, and the log line must match that text
        // exactly.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.DEFAULT);
        assertTrue(logged("MY KEY HASH:", hash));
        // The link service logs the template id and the template arguments in the form
        // Map.toString prints them.
        assertTrue(logged("KakaoLink", "sendCustom 10971 {template_arg1=value1, template_arg2=value2}"));
        assertTrue(logged("SampleStudio : ", "SendLink2 310971"));
    }

    @Test
    public void templateLinkIsSentWithoutTheKeyApp() {
        hdnative.SendLink2(app);
        // Without the key app installed, no hash is logged, yet the link is still sent.
        assertTrue(ShadowLog.getLogsForTag("MY KEY HASH:").isEmpty());
        assertTrue(logged("SampleStudio : ", "SendLink2 310971"));
    }

    @Test
    public void sharedPictureIsSavedAsJpegAndUploaded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 5 by 3 PNG goes in, so the checks below can show that the file was re-encoded as JPEG
        // and kept its size.
        Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        hdnative.SendLink(app, png.toByteArray());

        File file = new File(app.getCacheDir(), "test.jpg");
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // FF D8 is the JPEG start-of-image marker, so the saved file is a JPEG even though the
        // input was a PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(5, back.getWidth());
        assertEquals(3, back.getHeight());
        // The upload answers with the file's own URI, so success is logged with the URI of the
        // cache file.
        assertTrue(logged("SampleStudio : ", "onSuccess : " + Uri.fromFile(file)));
    }
}
