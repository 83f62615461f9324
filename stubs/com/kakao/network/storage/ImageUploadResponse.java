// Part of the stand-in for the Kakao link service: where an uploaded image can be found.
package com.kakao.network.storage;

public class ImageUploadResponse {
    public static class ImageInfo {
        private final String url;

        ImageInfo(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final ImageInfo original;

    public ImageUploadResponse(String url) {
        original = new ImageInfo(url);
    }

    public ImageInfo getOriginal() {
        return original;
    }
}
