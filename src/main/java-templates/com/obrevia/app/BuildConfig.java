package com.obrevia.app;

/** Build settings, written by Maven from the pom's properties (see pom.xml). */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obrevia.app";
    /** The backend the app talks to; the system property imchat.backend overrides it at run time. */
    public static final String BACKEND_URL = "${backend.url}";
    /** Number-authentication SDK info, handed to the SDK's setAuthSDKInfo. */
    public static final String ALIYUN_NA_SDK_INFO = "${aliyun.na.sdk.info}";
}
