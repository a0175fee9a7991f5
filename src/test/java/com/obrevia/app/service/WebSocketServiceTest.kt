package com.obrevia.app.service

import com.obrevia.app.AppTest
import com.obrevia.app.Peer
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.signIn
import com.obrevia.stub.Db
import com.obrevia.stub.Hub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.WebSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's socket against the stand-in: replacing it, losing it, signing out, and the flat message frame. */
class WebSocketServiceTest : AppTest() {
    private val me = Peer()
    private val ws by lazy { signIn(context, me); WebSocketService(PreferencesManager(context)) }

    private fun socket() = WebSocketService::class.java.getDeclaredField("webSocket").apply { isAccessible = true }.get(ws) as WebSocket?

    /** The service's running coroutines: heartbeats, reconnect waits and pending emits. */
    private fun running() = (WebSocketService::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(ws) as CoroutineScope)
        .coroutineContext[Job]!!.children.count()

    private fun online() = synchronized(Db) { Hub.online(me.id) }

    @After
    fun signOut() = ws.disconnect()

    private fun connected() {
        ws.connect(me.id)
        waitUntil { ws.isConnected.value && online() }
    }

    @Test
    fun aReplacedSocketNeitherReconnectsNorKeepsItsHeartbeat() {
        connected()
        ws.connect(me.id) // a second connect while the first socket is open
        val second = socket()
        waitUntil { running() == 2 } // the second socket opened and started its heartbeat beside the first one's
        // Past the first socket's reconnect wait (3 s) and its heartbeat wait (30 s).
        waitUntil(40_000) { running() == 1 }
        assertSame(second, socket())
        assertTrue(ws.isConnected.value && online())
    }

    @Test
    fun signingOutDuringAReconnectWaitStaysOffline() {
        connected()
        socket()!!.cancel() // the connection breaks; a reconnect waits 3 s
        waitUntil { !ws.isConnected.value }
        ws.disconnect()
        Thread.sleep(4_000)
        assertFalse(ws.isConnected.value || online())
    }

    @Test
    fun flatMessageFrameKeepsNullFieldsNull() = runBlocking {
        connected()
        val next = async(start = CoroutineStart.UNDISPATCHED) { ws.newMessage.first() } // collecting before the frame goes out
        val frame = """{"type":"new_message","payload":{"messageId":7,"conversationId":1,"messageType":"file","content":null,""" +
            """"fileUrl":"/files/k","fileName":"a.pdf","createdAt":null,"senderName":null}}"""
        synchronized(Db) { Hub.socks.forEach { (socket, session) -> if (session.userId == me.id) socket.send(frame) } }
        val msg = withTimeout(10_000) { next.await() }
        assertEquals("a.pdf", msg.fileName)
        assertNull(msg.content)
        assertNull(msg.createdAt)
        assertNull(msg.senderName)
    }
}
