/*
 * Static helpers called from Unity report the locale country and the Firebase push token, check
 * whether an app is installed, request runtime permissions and share through KakaoLink. Permission
 * requests go through UnityPlayer.currentActivity, so they need a running Unity activity. SendLink
 * decodes image bytes, writes them as a JPEG into the cache directory via saveBitmap, and uploads
 * that file. SendLink2 logs the signing key hashes of a fixed package and then sends a custom
 * template link. Both Kakao calls report their results asynchronously, and those results are only
 * logged.
 */
package com.lanrotor.hdnative;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageUploadResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class hdnative extends UnityPlayerActivity {
    public static String GetCountry(Context context){

        // Returns the country code of the configuration locale, such as "KR" or "US", or an empty
        // string when the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String GetPushToken(Context context)
    {
        // getToken returns null until Firebase has issued a token, so callers receive "" while no
        // token is available yet.
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            return FirebaseInstanceId.getInstance().getToken();
        }
        else
        {
            return "";
        }
    }

    public static boolean isInstallApp(Context context, String appPackage) {

        boolean isAppInstall = false;

        try {
            // trim() accepts names with surrounding spaces, while a null appPackage throws. An
            // installed but disabled app counts as not installed.
            ApplicationInfo info = context.getPackageManager().getPackageInfo(appPackage.trim(), PackageManager.GET_META_DATA).applicationInfo;
            isAppInstall = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstall = false;
        }

        return isAppInstall;
    }

    /**
     * The missing permissions are requested together in one dialog, with request code 10; a
     * second request made while a dialog is open would be dropped.
     */
    public static void AcquirePermission(Context context)
    {
        List<String> perms = new ArrayList<String>();
        if(CheckPermission(context, Manifest.permission.GET_ACCOUNTS) == false) {
            perms.add(Manifest.permission.GET_ACCOUNTS);
        }

        if(CheckPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(!perms.isEmpty())
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, perms.toArray(new String[0]), 10);
    }

    public static boolean CheckPermission(Context context, String perm) {

        // The check uses this process's pid and uid, so it reports this app's own grant status.
        return context.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;

    }

    public static void RequestPermission(Context context, String perm) {

        // This requests a single permission under request code 10, the same code AcquirePermission
        // uses.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{perm}, 10);

    }

    public static void SendLink2(Context context)
    {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.ttgames.mysingerconcert", PackageManager.GET_SIGNATURES);
            // Each signing certificate is hashed with SHA-1 and logged as Base64. If the package
            // or algorithm is missing, the error is ignored and the link is still sent.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        android.util.Log.d("SampleStudio : ", "SendLink2 1");



        // These two arguments are passed to the server callback configured for the template.
        Map<String, String> serverCallbackArgs = new HashMap<String, String>();
        serverCallbackArgs.put("template_arg1", "value1");
        serverCallbackArgs.put("template_arg2", "value2");
        // The template id is passed as a string. Success means only that validation and quota
        // checks passed, and a failure is silently dropped.
        KakaoLinkService.getInstance().sendCustom(context,"10971",  serverCallbackArgs, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onSuccess(KakaoLinkResponse linkResponse) {
                // 템플릿 밸리데이션과 쿼터 체크가 성공적으로 끝남. 톡에서 정상적으로 보내졌는지 보장은 할 수 없다. 전송 성공 유무는 서버콜백 기능을 이용하여야 한다.
                android.util.Log.d("SampleStudio : ", "SendLink2 3" + linkResponse.getTemplateId());

            }

            @Override
            public void onFailure(ErrorResult errorResult) {

            }
        });

    }

    public static void SendLink(Context context, byte[] bitmapBytes)
    {

        android.util.Log.d("SampleStudio : ", "Android SendLink 1");

            // Bytes that do not decode as an image give a null bitmap, and a null bitmapBytes
            // throws here.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            // The fixed name "test" means each call overwrites the same cache file, test.jpg.
            File shareBitmapFile = saveBitmap(context, bitmap, "test");
            // 이미지 업로드 및 보내기가 비동기 방식이므로, 이 부분에 업로드 완료시 받게되는 ImageInfo 중 일부 값을 확인할 수 있는 callback을 간단히 구현해 놓았습니다.
            KakaoLinkService.getInstance().uploadImage(context, false, shareBitmapFile, new ResponseCallback<ImageUploadResponse>() {
                // The upload result is only logged, and nothing is reported back to Unity.
                @Override
                public void onFailure(ErrorResult errorResult) {
                    android.util.Log.d("SampleStudio : ", "OnFailure : " + errorResult.toString());
                }

                @Override
                public void onSuccess(final ImageUploadResponse imageUploadResponse) {

                    // getOriginal().getUrl() gives the address of the uploaded image on the
                    // sharing server.
                    android.util.Log.d("SampleStudio : ", "onSuccess : " + imageUploadResponse.getOriginal().getUrl());

                }
            });

    }



    public static File saveBitmap(Context context, Bitmap bitmap, String filename ) {
        // The file lives in this app's private cache directory, which the system may clear.
        File file = new File(context.getCacheDir(), filename + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 90 is on a 0 to 100 scale. IO errors are printed and the file is still
            // returned, possibly empty.
            bitmap.compress( Bitmap.CompressFormat.JPEG, 90, fos );
            fos.close();

        } catch (FileNotFoundException e ) {
            e.printStackTrace();

        } catch (IOException e ) {
            e.printStackTrace();
        }

        android.util.Log.d("SampleStudio : ", file.getAbsolutePath() + filename + ".jpg");
        return file;
    }

}
