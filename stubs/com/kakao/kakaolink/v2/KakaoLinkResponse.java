// Part of the stand-in for the Kakao link service: the answer to a template that was sent.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    private final String templateId;

    public KakaoLinkResponse(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        return templateId;
    }
}
