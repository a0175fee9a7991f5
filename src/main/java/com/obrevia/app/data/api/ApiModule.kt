/*
 * Builds the app's single HTTP stack for Hilt. Every request passes first through an auth
 * interceptor, which adds the bearer token and, on a 401, refreshes the session once. It then
 * passes through an interceptor that copies server error messages into the status message, and
 * then through logging. Retrofit sits on this client with Gson, and each API interface gets one
 * singleton proxy. Tokens live in PreferencesManager, which all threads share, and refreshLock
 * makes sure only one thread refreshes at a time.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.util.Constants
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object ApiModule {

    /**
     * The monitor for the refresh block; it is one object for the whole process.
     */
    private val refreshLock = Any()

    /**
     * A locally built 401 returned when refresh fails. Callers can spot it by its auth_expired
     * JSON body.
     */
    private fun authExpiredResponse(chain: Interceptor.Chain): Response =
        Response.Builder()
            .request(chain.request())
            .protocol(Protocol.HTTP_1_1)
            .code(401)
            .message("Unauthorized")
            .body("""{"error":"auth_expired"}""".toResponseBody("application/json".toMediaType()))
            .build()

    @Provides @Singleton
    fun provideAuthInterceptor(prefs: PreferencesManager): Interceptor = Interceptor { chain ->
        val token = prefs.getTokenSync()
        // The token is read again on every request, so tokens saved by another thread's refresh
        // apply to later calls.
        val request = chain.request().newBuilder()
            .addHeader("Content-Type", "application/json")
            .apply { token?.let { addHeader("Authorization", "Bearer $it") } }
            .build()

        val response = chain.proceed(request)

        // Refresh is tried only for a 401 on a request that carried a token; requests without a
        // token and all other statuses pass through.
        if (response.code != 401 || token == null) {
            return@Interceptor response
        }

        // One refresh at a time: the server rotates the refresh token, so a request that waited
        // here while another refreshed retries with the token that refresh saved.
        val newToken = synchronized(refreshLock) {
            // If the stored token is null or still the same as the one sent, execution falls
            // through to a real refresh.
            prefs.getTokenSync()?.takeIf { it != token }?.let { response.close(); return@synchronized it }

            // Try refresh
            val refreshToken = prefs.getRefreshTokenSync() ?: return@Interceptor response
            // Closed to release its connection; from here on, every path returns a different
            // response.
            response.close()

            val refreshJson = JSONObject().apply { put("refreshToken", refreshToken) }
            // Built from chain.request(), the request before this interceptor added headers. Only
            // the URL, method and body change.
            val refreshRequest = chain.request().newBuilder()
                .url(Constants.BASE_URL + "api/auth/refresh")
                .post(refreshJson.toString().toRequestBody("application/json".toMediaType()))
                .build()

            var newToken: String? = null
            var newRefreshToken: String? = null
            // use closes the refresh response on every path. A body that is not JSON parses as an
            // empty object, which gives null tokens.
            val refreshIsOk = chain.proceed(refreshRequest).use { refreshResponse ->
                if (refreshResponse.isSuccessful) {
                    val refreshBody = refreshResponse.body?.string()
                    val refreshObj = try { JSONObject(refreshBody ?: "") } catch (_: Exception) { JSONObject() }
                    // A missing key gives an empty string, which becomes null. For example,
                    // {"refresh_token":"r"} yields newToken null, so the refresh counts as failed.
                    newToken = refreshObj.optString("app_session_id").ifEmpty { null }
                    newRefreshToken = refreshObj.optString("refresh_token").ifEmpty { null }
                }
                refreshResponse.isSuccessful
            }

            // A failed status or a missing session id calls clearAuth, and the caller gets the
            // synthetic 401 instead of a retry.
            if (!refreshIsOk || newToken == null) {
                prefs.clearAuth()
                return@Interceptor authExpiredResponse(chain)
            }

            // Saving inside the lock lets waiting threads see a changed token and skip their own
            // refresh. The refresh token is replaced only when the server sent one.
            prefs.saveTokenSync(newToken)
            newRefreshToken?.let { prefs.saveRefreshTokenSync(it) }
            newToken
        }

        // The retry runs outside the lock and goes through the later interceptors only. Its
        // response is returned whatever its status, so a second 401 does not trigger another
        // refresh.
        val retryRequest = chain.request().newBuilder()
            .removeHeader("Authorization")
            .addHeader("Authorization", "Bearer $newToken")
            .build()

        chain.proceed(retryRequest)
    }

    @Provides @Singleton
    fun provideOkHttpClient(authInterceptor: Interceptor): OkHttpClient {
        // Level NONE logs nothing; the redactions take effect only if the level is raised.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
            redactHeader("Authorization")
            redactHeader("Cookie")
            redactHeader("Set-Cookie")
        }
        // Order matters: auth comes first, so it sees the real status code after the error
        // interceptor changes only the message. pingInterval applies to HTTP/2 and WebSocket
        // connections.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(serverErrorInterceptor())
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(15, TimeUnit.SECONDS)
            .build()
    }

    private fun serverErrorInterceptor(): Interceptor {
        return Interceptor { chain ->
            val response = chain.proceed(chain.request())
            // The status code is kept and only the reason phrase is replaced. For example, a 400
            // with body {"error":"Name taken"} keeps code 400 and gets message Name taken.
            if (response.code !in 400..599) return@Interceptor response
            val body = response.body ?: return@Interceptor response
            // peek reads a copy of the buffered body, so callers can still read it. A read failure
            // gives an empty payload, which yields no message.
            val payload = try { body.source().peek().readUtf8() } catch (_: Throwable) { "" }
            val message = parseServerErrorMessage(payload) ?: return@Interceptor response
            response.newBuilder().message(message).build()
        }
    }

    /**
     * Reads tRPC batch arrays at [0].error.json.message, and objects whose error is a string or an
     * object with json.message or message. Otherwise it uses a top-level message. Malformed JSON
     * or a blank message returns null.
     */
    private fun parseServerErrorMessage(body: String): String? {
        val text = body.trim()
        return try {
            when {
                text.startsWith("[") -> {
                    val errorItem = JSONArray(text)
                        .takeIf { it.length() > 0 }
                        ?.optJSONObject(0)
                        ?.optJSONObject("error")
                        ?.optJSONObject("json")
                    errorItem?.optString("message")?.takeIf { it.isNotBlank() }
                }
                text.startsWith("{") -> {
                    val root = JSONObject(text)
                    val errorNode = root.opt("error")
                    when (errorNode) {
                        is String -> errorNode.takeIf { it.isNotBlank() }
                        is JSONObject -> errorNode.optJSONObject("json")
                            ?.optString("message")
                            ?.takeIf { it.isNotBlank() }
                            ?: errorNode.optString("message")?.takeIf { it.isNotBlank() }
                        else -> root.optString("message")?.takeIf { it.isNotBlank() }
                    }
                }
                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    @Provides @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit {
        // Retrofit rejects a base URL without a trailing slash; relative paths such as
        // api/trpc/stats.overview resolve against it.
        return Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each interface gets one Retrofit proxy, shared app-wide through the singleton scope.
     */
    @Provides @Singleton
    fun provideAuthApi(r: Retrofit): AuthApi {
        return r.create(AuthApi::class.java)
    }

    @Provides @Singleton
    fun provideChatApi(r: Retrofit): ChatApi {
        return r.create(ChatApi::class.java)
    }

    @Provides @Singleton
    fun provideConversationApi(r: Retrofit): ConversationApi {
        return r.create(ConversationApi::class.java)
    }

    @Provides @Singleton
    fun provideContactApi(r: Retrofit): ContactApi {
        return r.create(ContactApi::class.java)
    }

    @Provides @Singleton
    fun provideGroupApi(r: Retrofit): GroupApi {
        return r.create(GroupApi::class.java)
    }

    @Provides @Singleton
    fun provideCallApi(r: Retrofit): CallApi {
        return r.create(CallApi::class.java)
    }

    @Provides @Singleton
    fun provideFileApi(r: Retrofit): FileApi {
        return r.create(FileApi::class.java)
    }

    @Provides @Singleton
    fun provideMomentApi(r: Retrofit): MomentApi {
        return r.create(MomentApi::class.java)
    }

    @Provides @Singleton
    fun provideSettingsApi(r: Retrofit): SettingsApi {
        return r.create(SettingsApi::class.java)
    }

    @Provides @Singleton
    fun provideUserApi(r: Retrofit): UserApi {
        return r.create(UserApi::class.java)
    }

    @Provides @Singleton
    fun provideAdminApi(r: Retrofit): AdminApi {
        return r.create(AdminApi::class.java)
    }
}
