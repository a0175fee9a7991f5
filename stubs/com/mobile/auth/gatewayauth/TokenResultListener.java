// Stand-in for the Aliyun number-authentication SDK (com.mobile.auth.gatewayauth), which cannot be had here.
// Only what AliyunNumberAuthHelper looks up by reflection.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
