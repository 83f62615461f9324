// Part of the stand-in for the Kakao link service (server and KakaoTalk app; its SDK is not served
// here): the error handed to ResponseCallback.onFailure.
package com.kakao.network;

public class ErrorResult {
    private final String message;

    public ErrorResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorResult: " + message;
    }
}
