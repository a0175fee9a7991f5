/*
 * Declares the Retrofit calls of the auth router, each a suspend function returning the tRPC
 * envelope; mutations POST a TrpcInput body and queries GET with no input. AuthRepository unwraps
 * result?.data?.json and stores the tokens that login, loginWithTotp and register return in
 * AuthResult.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.SendSmsCodeResponse
import com.obrevia.app.data.model.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** Router "auth". */
@JvmSuppressWildcards
interface AuthApi {
    /**
     * Body json holds username and password; the answer may ask for a second factor instead of
     * giving tokens.
     */
    @POST("api/trpc/auth.login")
    suspend fun login(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<AuthResult>

    /**
     * Second step after a login answer that set mfaRequired: sends that answer's mfaToken together
     * with a code.
     */
    @POST("api/trpc/auth.loginWithTotp")
    suspend fun loginWithTotp(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<AuthResult>

    /**
     * Values are String? so that optional fields such as email or invite code can go into the map
     * as null.
     */
    @POST("api/trpc/auth.register")
    suspend fun register(@Body body: TrpcInput<Map<String, String?>>): TrpcResponse<AuthResult>

    @POST("api/trpc/auth.sendSmsCode")
    suspend fun sendSmsCode(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<SendSmsCodeResponse>

    @GET("api/trpc/auth.me")
    suspend fun me(): TrpcResponse<User>

    @POST("api/trpc/auth.logout")
    suspend fun logout(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<EmptyResult>

    /**
     * JsonElement keeps the export as raw JSON of any shape, which AuthRepository writes out
     * unchanged.
     */
    @GET("api/trpc/auth.exportMyData")
    suspend fun exportMyData(): TrpcResponse<com.google.gson.JsonElement>

    /**
     * Each device is an untyped map, so Gson reads any number in it as a Double.
     */
    @GET("api/trpc/auth.listDevices")
    suspend fun listDevices(): TrpcResponse<List<Map<String, Any?>>>

    @POST("api/trpc/auth.logoutDevice")
    suspend fun logoutDevice(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/auth.logoutAllOtherDevices")
    suspend fun logoutAllOtherDevices(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/auth.mfaStatus")
    suspend fun mfaStatus(): TrpcResponse<Map<String, Any?>>

    @POST("api/trpc/auth.mfaSetup")
    suspend fun mfaSetup(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<Map<String, String>>

    @POST("api/trpc/auth.mfaVerify")
    suspend fun mfaVerify(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/auth.mfaDisable")
    suspend fun mfaDisable(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/auth.mfaBackupCodes")
    suspend fun mfaBackupCodes(): TrpcResponse<List<String>>
}

/** Answer of login/loginWithTotp/register: tokens and user, or mfaRequired with an mfaToken. */
data class AuthResult(
    @com.google.gson.annotations.SerializedName("app_session_id") val token: String? = null,
    @com.google.gson.annotations.SerializedName("refresh_token") val refreshToken: String? = null,
    val user: User? = null,
    val mfaRequired: Boolean = false,
    val mfaToken: String? = null,
    val hasBackupCodes: Boolean = false,
    val deviceId: String? = null
)
