// Stand-in for the Aliyun number-authentication SDK (com.mobile.auth.gatewayauth), which cannot be had here.
// Only what AliyunNumberAuthHelper looks up by reflection: getLoginToken answers with a fresh random token.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    private final TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
    }

    public void getLoginToken(Context context, int timeout) {
        listener.onTokenSuccess("{\"token\":\"" + UUID.randomUUID() + "\"}");
    }
}
