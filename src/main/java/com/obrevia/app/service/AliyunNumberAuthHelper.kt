/*
 * This helper gets a one-time phone-number auth token from an SDK found only by reflection, and
 * turns its listener callbacks into a suspending call. requestToken first looks up the helper and
 * listener classes. It then builds a dynamic proxy listener and calls getInstance, setAuthSDKInfo
 * and getLoginToken in that order. The proxy and the catch block share the resumed flag, so the
 * continuation is resumed at most once. isAvailable lets callers check the configuration and the
 * SDK class without starting a request.
 */
package com.obrevia.app.service

import android.content.Context
import android.util.Log
import com.obrevia.app.BuildConfig
import java.lang.reflect.Proxy
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Aliyun 号码认证 (本机号码一键验证) 入口。
 *
 * 两种运作模式：
 *  1. SDK 已集成：反射调 com.mobile.auth.gatewayauth.PhoneNumberAuthHelper，
 *     本类返回 SDK 回调的 token 字符串。
 *  2. SDK 未集成（ClassNotFoundException）：抛 IllegalStateException，消息点出
 *     需要按 build.gradle.kts 注释添加依赖。
 *
 * 通过反射调用，SDK 缺失时 App 仍能编译，UI 可借 [isAvailable] 隐藏按钮。
 */
class AliyunNumberAuthHelper(private val context: Context) {

    /**
     * 申请一次性 token。
     *
     * @return SDK 回调中的 token
     * @throws IllegalStateException 未集成 SDK / 取号失败
     */
    suspend fun requestToken(timeoutMs: Int = 5000): String =
        suspendCancellableCoroutine { continuation ->
            // 1) 反射定位 SDK 类。找不到则抛说明性异常。
            val helperCls = try {
                Class.forName("com.mobile.auth.gatewayauth.PhoneNumberAuthHelper")
            } catch (e: ClassNotFoundException) {
                continuation.resumeWithException(
                    IllegalStateException(
                        "阿里云号码认证 SDK 未集成。请按 build.gradle.kts 注释中的说明添加依赖。",
                        e
                    )
                )
                // The labelled return gives the catch branch no value and stops every later step
                // from running on a continuation that has already been resumed.
                return@suspendCancellableCoroutine
            }
            val listenerCls = try {
                Class.forName("com.mobile.auth.gatewayauth.TokenResultListener")
            } catch (e: ClassNotFoundException) {
                continuation.resumeWithException(IllegalStateException("SDK 缺 TokenResultListener", e))
                return@suspendCancellableCoroutine
            }

            // 2) 用 Proxy 实现 TokenResultListener，把成功/失败回调转发到 continuation，只恢复一次。
            var resumed = false
            // Any interface method other than the two named callbacks falls through the when and
            // returns null without touching the continuation.
            val listener = Proxy.newProxyInstance(
                listenerCls.classLoader,
                arrayOf(listenerCls),
            ) { _, method, args ->
                val name = method.name
                // Non-String or missing arguments become "". parseToken("") then fails to parse
                // and returns null, so the result is the empty-token exception with nothing after
                // the colon.
                val payload = args?.getOrNull(0) as? String ?: ""
                // This check comes before the name switch, so once either callback has fired,
                // every later callback is ignored.
                if (resumed) return@newProxyInstance null
                when (name) {
                    "onTokenSuccess" -> {
                        // The flag is set before parsing, so a success payload without a token
                        // still counts as the one resume.
                        resumed = true
                        val token = parseToken(payload)
                        if (token != null) {
                            continuation.resume(token)
                        } else {
                            continuation.resumeWithException(
                                IllegalStateException("SDK 返回空 token: $payload")
                            )
                        }
                    }
                    "onTokenFailed" -> {
                        resumed = true
                        continuation.resumeWithException(
                            IllegalStateException("一键登录失败: ${parseError(payload)}")
                        )
                    }
                }
                null
            }

            // 3) 反射调 getInstance / setAuthSDKInfo / getLoginToken。
            try {
                // getInstance is static, hence the null receiver. The listener is handed over here
                // so it is registered before getLoginToken starts the request.
                val authHelper = helperCls
                    .getMethod("getInstance", Context::class.java, listenerCls)
                    .invoke(null, context, listener)
                helperCls.getMethod("setAuthSDKInfo", String::class.java)
                    .invoke(authHelper, BuildConfig.ALIYUN_NA_SDK_INFO)
                // Int::class.java is the primitive int type, so lookup needs a method declared
                // with an int parameter. The timeout defaults to 5000.
                helperCls.getMethod("getLoginToken", Context::class.java, Int::class.java)
                    .invoke(authHelper, context, timeoutMs)
            } catch (t: Throwable) {
                Log.w(TAG, "Aliyun NA SDK reflection failed", t)
                // Errors thrown inside invoked SDK methods arrive wrapped in
                // InvocationTargetException, and that wrapper is what the caller receives. If a
                // callback already resumed, the error is only logged.
                if (!resumed) continuation.resumeWithException(t)
            }
        }

    /** 从回调 JSON 中取 token，空白或解析失败时返回 null */
    private fun parseToken(payload: String): String? = try {
        // optString returns "" for a missing key, so {} and {"token":"  "} both give null, and
        // malformed JSON is caught and also gives null.
        org.json.JSONObject(payload).optString("token").takeIf { it.isNotBlank() }
    } catch (_: Throwable) { null }

    private fun parseError(payload: String): String = try {
        // A JSON payload without a non-blank msg, or text that is not JSON, is returned whole as
        // the error message.
        org.json.JSONObject(payload).optString("msg").ifBlank { payload }
    } catch (_: Throwable) { payload }

    companion object {
        private const val TAG = "AliyunNumberAuth"
        /** SDK 信息已配置且 SDK 已集成时为 true，UI 可据此决定按钮是否展示。 */
        val isAvailable: Boolean get() = BuildConfig.ALIYUN_NA_SDK_INFO.isNotBlank() &&
            try {
                Class.forName("com.mobile.auth.gatewayauth.PhoneNumberAuthHelper")
                true
            } catch (_: ClassNotFoundException) { false }
    }
}
