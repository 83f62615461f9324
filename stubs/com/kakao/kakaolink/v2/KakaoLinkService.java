// Stand-in for the Kakao link service (its server and the KakaoTalk app; no registry here serves its
// SDK). It logs what it would send and answers at once: a template is accepted when it has an id,
// an image is "uploaded" to its own file URI when the file exists and is not empty.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageUploadResponse;

import java.io.File;
import java.util.Map;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendCustom(Context context, String templateId, Map<String, String> templateArgs,
                           ResponseCallback<KakaoLinkResponse> callback) {
        Log.d("KakaoLink", "sendCustom " + templateId + " " + templateArgs);
        if (templateId == null || templateId.isEmpty())
            callback.onFailure(new ErrorResult("no template id"));
        else
            callback.onSuccess(new KakaoLinkResponse(templateId));
    }

    public void uploadImage(Context context, boolean secureResource, File imageFile,
                            ResponseCallback<ImageUploadResponse> callback) {
        if (imageFile.length() > 0)
            callback.onSuccess(new ImageUploadResponse(Uri.fromFile(imageFile).toString()));
        else
            callback.onFailure(new ErrorResult("no image in " + imageFile));
    }
}
