package com.obrevia.app.data

import com.obrevia.app.AppTest
import com.obrevia.app.Peer
import com.obrevia.app.data.api.ApiModule
import com.obrevia.app.data.api.AuthApi
import com.obrevia.app.data.local.PreferencesManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException

/** ApiModule's interceptor against the stand-in: an unknown access token is refreshed; a failed refresh ends the session. */
class TokenRefreshTest : AppTest() {
    private fun api(prefs: PreferencesManager): AuthApi = ApiModule.provideRetrofit(
        ApiModule.provideOkHttpClient(ApiModule.provideAuthInterceptor(prefs))
    ).create(AuthApi::class.java)

    @Test
    fun staleTokenIsRefreshedAndFailedRefreshClearsSession() = runBlocking {
        val peer = Peer()
        val prefs = PreferencesManager(context)
        prefs.saveTokenSync("stale-token")
        prefs.saveRefreshTokenSync(peer.refreshToken)

        assertEquals(peer.id, api(prefs).me().result?.data?.json?.id)
        assertNotEquals("stale-token", prefs.getTokenSync())
        assertNotEquals(peer.refreshToken, prefs.getRefreshTokenSync())

        // The refresh rotated the peer's refresh token, so the old one is refused now.
        prefs.saveTokenSync("stale-token")
        prefs.saveRefreshTokenSync(peer.refreshToken)
        val error = runCatching { api(prefs).me() }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        assertNull(prefs.getTokenSync())
        assertNull(prefs.getRefreshTokenSync())
    }
}
