package com.obrevia.app.data.local

import android.content.Context
import com.google.gson.Gson
import com.obrevia.app.data.model.User
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Session store (SharedPreferences): access token, refresh token, the signed-in user and its device id.
 * Every member reads and writes synchronously, so OkHttp's threads can call them.
 */
@Singleton
class PreferencesManager @Inject constructor(@ApplicationContext context: Context) {
    private val sp = context.getSharedPreferences("imchat_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getTokenSync(): String? = sp.getString(KEY_TOKEN, null)
    @get:JvmName("tokenSyncValue") val tokenSync: String? get() = getTokenSync()
    fun saveTokenSync(token: String) { sp.edit().putString(KEY_TOKEN, token).commit() }
    fun getRefreshTokenSync(): String? = sp.getString(KEY_REFRESH, null)
    fun saveRefreshTokenSync(token: String) { sp.edit().putString(KEY_REFRESH, token).commit() }

    fun getCachedUser(): User? =
        sp.getString(KEY_USER, null)?.let { runCatching { gson.fromJson(it, User::class.java) }.getOrNull() }
    fun saveCachedUser(user: User) { sp.edit().putString(KEY_USER, gson.toJson(user)).commit() }

    fun getDeviceId(): String? = sp.getString(KEY_DEVICE, null)
    fun saveDeviceId(id: String?) { sp.edit().putString(KEY_DEVICE, id).commit() }

    /** Ends the session: tokens, cached user and device id are dropped. */
    fun clearAuth() {
        sp.edit().remove(KEY_TOKEN).remove(KEY_REFRESH).remove(KEY_USER).remove(KEY_DEVICE).commit()
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_USER = "cached_user"
        const val KEY_DEVICE = "device_id"
    }
}
