/*
 * Runs sign-in, registration, SMS codes, logout, data export, device management and two-factor
 * setup over AuthApi, saving the session in PreferencesManager and closing WebSocketService on
 * logout. Every suspend member except logout wraps its work in runCatching, so HTTP errors and the
 * fallback exceptions thrown here reach callers as failed Results. login, loginWithTotp and
 * register all go through startSession.
 */
package com.obrevia.app.data.repository

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.google.gson.GsonBuilder
import com.obrevia.app.data.api.AuthApi
import com.obrevia.app.data.api.AuthResult
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.TrpcResponse
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.data.model.User
import com.obrevia.app.service.WebSocketService
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/** Sign-in, session and account security. Tokens live in [PreferencesManager], where ApiModule's interceptor reads them. */
@Singleton
class AuthRepository @Inject constructor(
    private val api: AuthApi,
    private val prefs: PreferencesManager,
    private val wsService: WebSocketService
) {
    /**
     * Shared empty body, serialized as {"json":{}}, for mutations that take no arguments.
     */
    private val none = TrpcInput(emptyMap<String, String>())

    /**
     * True as soon as any token is stored; the server is not asked whether it is still valid.
     */
    val isLoggedIn: Boolean get() = prefs.getTokenSync() != null

    fun getCachedUser(): User? = prefs.getCachedUser()
    /**
     * JvmName keeps this getter from clashing on the JVM with getCachedUser(), which would have
     * the same signature.
     */
    @get:JvmName("cachedUserValue") val cachedUser: User? get() = getCachedUser()
    fun saveCachedUser(user: User) = prefs.saveCachedUser(user)

    /** Fails with [MfaRequiredException] when the account has two-factor sign-in on. */
    suspend fun login(username: String, password: String): Result<User> = runCatching {
        // An answer with mfaRequired makes startSession throw MfaRequiredException with the
        // mfaToken, which the caller then passes to loginWithTotp.
        startSession(api.login(TrpcInput(mapOf("username" to username, "password" to password))), "登录失败")
    }

    suspend fun loginWithTotp(mfaToken: String, code: String): Result<User> = runCatching {
        startSession(api.loginWithTotp(TrpcInput(mapOf("mfaToken" to mfaToken, "code" to code))), "验证失败")
    }

    suspend fun register(
        username: String, password: String, nickname: String?, email: String?, inviteCode: String?,
        phone: String?, smsCode: String?, aliyunNumberAuthToken: String? = null
    ): Result<User> = runCatching {
        val input = mapOf(
            "username" to username, "password" to password, "nickname" to nickname, "email" to email,
            "inviteCode" to inviteCode, "phone" to phone, "smsCode" to smsCode,
            "aliyunNumberAuthToken" to aliyunNumberAuthToken
        )
        startSession(api.register(TrpcInput(input)), "注册失败")
    }

    /** The value is the code a test backend hands back (mockCode), null from a real one. */
    suspend fun sendSmsCode(phone: String): Result<String?> = runCatching {
        // success must be exactly true; a missing body or false fails with the server's error
        // text, or the fallback if none.
        val r = api.sendSmsCode(TrpcInput(mapOf("phone" to phone))).result?.data?.json
        if (r?.success != true) throw Exception(r?.error ?: "短信发送失败")
        r.mockCode
    }

    private fun startSession(response: TrpcResponse<AuthResult>, fallback: String): User {
        // All checks run before any write, so an answer missing its token or user leaves the
        // stored session unchanged.
        val r = response.result?.data?.json ?: throw Exception(fallback)
        if (r.mfaRequired) throw MfaRequiredException(r.mfaToken ?: throw Exception(fallback), r.hasBackupCodes)
        val token = r.token ?: throw Exception(fallback)
        val user = r.user ?: throw Exception(fallback)
        prefs.saveTokenSync(token)
        // A missing refresh token keeps whatever one was stored before.
        r.refreshToken?.let { prefs.saveRefreshTokenSync(it) }
        // Saved even when null, which drops the old device id because SharedPreferences treats
        // putString(null) as a remove.
        prefs.saveDeviceId(r.deviceId)
        prefs.saveCachedUser(user)
        return user
    }

    suspend fun fetchCurrentUser(): Result<User> = runCatching {
        val user = api.me().result?.data?.json ?: throw Exception("获取用户信息失败")
        prefs.saveCachedUser(user)
        user
    }

    /** Tells the server (best effort) and always ends the local session. */
    suspend fun logout() {
        // Server errors are swallowed so the local steps below always run.
        runCatching { api.logout(none) }
        wsService.disconnect()
        prefs.clearAuth()
    }

    /** Writes the account's data as JSON into the cache and shares it through the app's FileProvider. */
    suspend fun exportMyData(context: Context): Result<Uri> = runCatching {
        val data = api.exportMyData().result?.data?.json ?: throw Exception("导出失败")
        // The millisecond timestamp gives each export its own file name under cache/exports.
        val file = File(context.cacheDir, "exports/my-data-${System.currentTimeMillis()}.json")
        file.parentFile?.mkdirs()
        file.writeText(GsonBuilder().setPrettyPrinting().create().toJson(data))
        // getUriForFile throws, failing the Result, unless a provider with this authority has a
        // path covering cache/exports.
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    fun currentDeviceId(): String? = prefs.getDeviceId()

    suspend fun listDevices(): Result<List<Map<String, Any?>>> = runCatching {
        // Absent data yields an empty list rather than a failure.
        api.listDevices().result?.data?.json ?: emptyList()
    }

    suspend fun logoutDevice(deviceId: String): Result<Unit> = runCatching {
        // The answer is discarded; success means only that the call did not throw.
        api.logoutDevice(TrpcInput(mapOf("deviceId" to deviceId))); Unit
    }

    suspend fun logoutAllOtherDevices(): Result<Unit> = runCatching { api.logoutAllOtherDevices(none); Unit }

    /** Keys secret, issuer, accountName. */
    suspend fun mfaSetup(): Result<Map<String, String>> = runCatching {
        api.mfaSetup(none).result?.data?.json ?: throw Exception("生成密钥失败")
    }

    suspend fun mfaVerify(code: String): Result<Unit> = runCatching {
        api.mfaVerify(TrpcInput(mapOf("code" to code))); Unit
    }

    suspend fun mfaDisable(code: String): Result<Unit> = runCatching {
        api.mfaDisable(TrpcInput(mapOf("code" to code))); Unit
    }
}
