package com.obrevia.app.data

import com.obrevia.app.AppTest
import com.obrevia.app.Peer
import com.obrevia.app.data.api.ApiModule
import com.obrevia.app.data.api.AuthApi
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.stub.beforeProc
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException

/** ApiModule's interceptor against the stand-in: an unknown access token is refreshed; a failed refresh ends the session. */
class TokenRefreshTest : AppTest() {
    private fun api(prefs: PreferencesManager): AuthApi = ApiModule.provideRetrofit(
        ApiModule.provideOkHttpClient(ApiModule.provideAuthInterceptor(prefs))
    ).create(AuthApi::class.java)

    /** [peer]'s session as the app keeps it, its access token no longer known to the server. */
    private fun staleSession(peer: Peer) = PreferencesManager(context).apply {
        saveTokenSync("stale-token")
        saveRefreshTokenSync(peer.refreshToken)
    }

    @Test
    fun staleTokenIsRefreshedAndFailedRefreshClearsSession() = runBlocking {
        val peer = Peer()
        val prefs = staleSession(peer)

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

    @Test
    fun requestsExpiringTogetherShareOneRefresh() = runBlocking {
        val peer = Peer()
        val prefs = staleSession(peer)
        // The stand-in answers the first five requests together, so all five get their 401 at once.
        val arrived = CountDownLatch(5)
        beforeProc = { name, _ -> if (name == "auth.me" && arrived.count > 0) { arrived.countDown(); arrived.await(10, TimeUnit.SECONDS) } }
        try {
            val api = api(prefs)
            val ids = List(5) { async(Dispatchers.IO) { api.me().result?.data?.json?.id } }.awaitAll()
            assertEquals(List(5) { peer.id }, ids)
            assertNotNull(prefs.getTokenSync())
        } finally { beforeProc = { _, _ -> } }
    }
}
