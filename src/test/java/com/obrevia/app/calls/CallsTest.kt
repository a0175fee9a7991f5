/*
 * Drives call flows end to end under Robolectric: a Peer on the stub server places or answers
 * calls through the API and its own socket, while the app is driven through its Compose UI. Each
 * test waits for both screen text and the socket events the app sends. The helpers build on each
 * other in order: startSignedIn creates the friendship and private conversation through the lazy
 * convId, launches the app and waits until its socket is online; incomingCall and
 * callFromContactPage start a call from either side; acceptAndConnect finishes WebRTC signalling
 * with a real PeerConnection on the peer's end. Two tests drive PushService directly to check
 * notifications and a cold start from a call push.
 */
package com.obrevia.app.calls

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.media.AudioManager
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.obrevia.app.AppTest
import com.obrevia.app.MainActivity
import com.obrevia.app.Peer
import com.obrevia.app.PeerSocket
import com.obrevia.app.signIn
import com.obrevia.app.service.PushService
import com.obrevia.stub.Db
import com.obrevia.stub.Hub
import com.obrevia.stub.beforeProc
import com.obrevia.stub.fail
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/** Issue 8: calls between the app's user and a peer (another user on the stand-in), pushes, call history. */
class CallsTest : AppTest() {
    /**
     * A fresh Peer for each test instance; me is the account the app signs in as.
     */
    private val me = Peer()
    /**
     * The other party, whose calls and signalling go through its own socket in the tests below.
     */
    private val peer = Peer()
    /**
     * Evaluated on first use only: befriending first lets the peer create a private conversation
     * with me, and every later read reuses the same id, so the app and each calls.create request
     * target one conversation.
     */
    private val convId by lazy {
        me.befriend(peer)
        peer.mutate("conversations.create", mapOf("type" to "private", "memberIds" to listOf(me.id))).asJsonObject["conversationId"].asInt
    }

    @Before
    fun grantPermissions() {
        // Granting RECORD_AUDIO and CAMERA before each test means the call screens find both
        // permissions already held.
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    /** Call controls are icon buttons whose label is also their description. */
    private fun tap(label: String) {
        // Waiting for at least one node first lets tap follow a navigation directly;
        // onNodeWithContentDescription fails at once if no node carries the label yet, and also if
        // more than one does.
        waitUntil { compose.onAllNodesWithContentDescription(label).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(label).performClick()
        compose.waitForIdle()
    }

    private fun startSignedIn() {
        // Touching convId forces the lazy setup before launch, so the conversation already exists
        // when the app loads its lists.
        convId
        launch(me)
        waitText("消息")
        // Waits until Hub reports me online, read while holding Db's monitor, as every check of
        // stub state in these tests does.
        waitUntil { synchronized(Db) { Hub.online(me.id) } }
    }

    /** The peer calls the app's user; the app shows the incoming call. */
    private fun incomingCall(type: String): Int {
        startSignedIn()
        // The call is created through the API rather than the peer's socket; the returned id is
        // what later signalling messages carry.
        val callId = peer.mutate("calls.create", mapOf("conversationId" to convId, "type" to type)).asJsonObject["id"].asInt
        waitText("来电")
        return callId
    }

    /** The app calls the peer from the peer's contact page. */
    private fun callFromContactPage(socket: PeerSocket): JsonObject {
        startSignedIn()
        // Navigates by the contacts tab, then the peer's row, then the voice button; the ringing
        // text confirms the app placed the call, and the call_incoming payload the peer receives
        // is returned for the caller to check.
        compose.onNodeWithContentDescription("通讯录").performClick()
        clickText(peer.nickname)
        tap("语音")
        waitText("响铃中...")
        return socket.await("call_incoming")
    }

    /** Accepts in the app; the peer then offers as a caller would, with its own stand-in peer connection. */
    private fun acceptAndConnect(socket: PeerSocket, callId: Int) {
        tap("接听")
        // The app's call_accept reached the stand-in (the app's coroutines run while the main looper idles).
        waitUntil { compose.waitForIdle(); synchronized(Db) { me.id in Db.calls[callId]!!.joined } }
        // Only after the stub has recorded the join does the peer expect call_accepted; from here
        // the peer acts as the caller and sends the offer.
        socket.await("call_accepted")
        var peerConnected = false
        // A dynamic Proxy implements the whole PeerConnection.Observer interface, so only two
        // callbacks need handling; every method returns null through the proxy, which suits these
        // void callbacks.
        val observer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PeerConnection.Observer::class.java)) { _, m, a ->
            if (m.name == "onIceCandidate") (a[0] as IceCandidate).let {
                // Each local candidate of the peer is relayed to the app as call_ice, with the
                // same three fields the app's own candidate is parsed from below.
                socket.send("call_ice", mapOf("callId" to callId, "candidate" to it.sdp, "sdpMid" to it.sdpMid, "sdpMLineIndex" to it.sdpMLineIndex))
            }
            // Keeps the latest state only, so peerConnected holds only if the last reported state
            // is CONNECTED when it is asserted at the end.
            if (m.name == "onConnectionChange") peerConnected = a[0] == PeerConnection.PeerConnectionState.CONNECTED
            null
        } as PeerConnection.Observer
        // A factory with default options and an RTCConfiguration with no ICE servers configured.
        val pc = PeerConnectionFactory.builder().createPeerConnectionFactory()
            .createPeerConnection(PeerConnection.RTCConfiguration(emptyList()), observer)!!
        // Offer creation is asynchronous: the local description is set and the offer sent from
        // onCreateSuccess; failures are ignored here and would only show as the awaits below
        // timing out.
        pc.createOffer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) {
                pc.setLocalDescription(this, sdp)
                socket.send("call_offer", mapOf("callId" to callId, "sdp" to sdp.description))
            }
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String?) {}
            override fun onSetFailure(error: String?) {}
        }, MediaConstraints())
        // The app answers and sends its candidate (the candidate first, as its stand-in gathers it on setting the answer).
        val ice = socket.await("call_ice")
        val answer = socket.await("call_answer")
        pc.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) {}
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String?) {}
            override fun onSetFailure(error: String?) {}
        }, SessionDescription(SessionDescription.Type.ANSWER, answer["sdp"].asString))
        // The candidate is added after the answer is set as remote description, since a peer
        // connection needs a remote description before it takes remote candidates.
        pc.addIceCandidate(IceCandidate(ice["sdpMid"].asString, ice["sdpMLineIndex"].asInt, ice["candidate"].asString))
        // The in-call text is awaited before the assertion, which also gives the peer connection
        // time to reach CONNECTED.
        waitText("通话中")
        assertTrue(peerConnected)
    }

    @Test
    fun outgoingCallRingsAtCalleeOnceAndHangingUpWhileRingingReachesIt() {
        val socket = peer.socket()
        val incoming = callFromContactPage(socket)
        // The call_incoming payload must name an audio call from me, as the contact page's voice
        // button was used.
        assertEquals("audio", incoming["callType"].asString)
        assertEquals(me.id, incoming["callerId"].asInt)
        tap("挂断")
        // Hanging up while still ringing must notify the callee, with the same call id.
        assertEquals(incoming["callId"].asInt, socket.await("call_ended")["callId"].asInt)
        waitUntil { !hasTextNow("响铃中...") }
        assertEquals(1, peer.query("calls.history").asJsonArray.size()) // the contact page's call, not created again
    }

    @Test
    fun declineClosesCallerScreen() {
        val socket = peer.socket()
        val incoming = callFromContactPage(socket)
        // The peer declines from its socket; the app must leave the ringing screen and return to
        // the contact page, where the voice button shows again.
        socket.send("call_decline", mapOf("callId" to incoming["callId"].asInt))
        waitUntil { !hasTextNow("响铃中...") }
        waitText("语音")
    }

    @Test
    fun acceptConnectsBoth() {
        val socket = peer.socket()
        acceptAndConnect(socket, incomingCall("audio"))
    }

    @Test
    fun acceptThatCannotFindTheCallerTellsTheCallerAndCloses() {
        val socket = peer.socket()
        val callId = incomingCall("audio")
        // The hook makes the stub fail calls.participants with a 500, so accepting cannot look up
        // the participants; the finally resets it so later tests run without it.
        beforeProc = { name, _ -> if (name == "calls.participants") fail("服务器繁忙", 500) }
        try {
            tap("接听")
            // The app must answer the failure by declining: the stub records me among the call's
            // declined users, and the peer then gets call_declined.
            waitUntil { compose.waitForIdle(); synchronized(Db) { me.id in Db.calls[callId]!!.declined } }
        } finally { beforeProc = { _, _ -> } }
        assertEquals(callId, socket.await("call_declined")["callId"].asInt)
        waitText("消息")
    }

    @Test
    fun muteSpeakerAndVideoToggles() {
        // A video call, so the video and camera flip buttons exist; each tap is followed by the
        // label the button changes to.
        incomingCall("video")
        tap("接听")
        tap("静音")
        waitText("已静音")
        tap("听筒")
        waitText("扬声器")
        // The speaker toggle must reach the platform AudioManager, not only the label.
        assertTrue(context.getSystemService(AudioManager::class.java)!!.isSpeakerphoneOn)
        tap("关视频")
        waitText("开视频")
        tap("翻转")
        // Flipping the camera leaves video off as toggled above, so the button keeps the same
        // label.
        waitText("开视频")
    }

    @Test
    fun hangUpEndsBothSides() {
        val socket = peer.socket()
        val callId = incomingCall("audio")
        acceptAndConnect(socket, callId)
        tap("挂断")
        assertEquals(callId, socket.await("call_ended")["callId"].asInt)
        waitText("消息")
        // The peer reads the call back through the API to confirm the stub marked it ended, not
        // only that the event was sent.
        assertEquals("ended", peer.query("calls.getCall", mapOf("callId" to callId)).asJsonObject["status"].asString)
    }

    @Test
    fun messagePushShowsNotification() {
        // The service is set up by Robolectric and handed a data-only RemoteMessage with a title
        // and body; exactly one notification must result, with those as its title and text.
        Robolectric.setupService(PushService::class.java)
            .onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").addData("title", "Alice").addData("body", "你好").build())
        val n = shadowOf(context.getSystemService(NotificationManager::class.java)!!).allNotifications.single()
        assertEquals("Alice", shadowOf(n).contentTitle.toString())
        assertEquals("你好", shadowOf(n).contentText.toString())
    }

    @Test
    fun callPushOpensCallScreen() {
        val socket = peer.socket()
        // The call exists on the stub before the push arrives, and no activity is launched yet, so
        // the push is the only way in.
        val callId = peer.mutate("calls.create", mapOf("conversationId" to convId, "type" to "video")).asJsonObject["id"].asInt
        Robolectric.setupService(PushService::class.java).onMessageReceived(
            RemoteMessage.Builder("app@fcm.googleapis.com").addData("type", "call_invite").addData("callId", "$callId")
                .addData("callType", "video").addData("callerName", peer.nickname).addData("conversationId", "$convId").build()
        )
        val n = shadowOf(context.getSystemService(NotificationManager::class.java)!!).allNotifications.single()
        // Sign-in is stored before the launch, so the activity started from the notification runs
        // signed in.
        signIn(context, me)
        // A cold start: the app has no socket until the call screen connects it.
        assertFalse(synchronized(Db) { Hub.online(me.id) })
        // The activity is launched with the Intent saved in the notification's full-screen
        // PendingIntent; use closes the scenario after the block.
        ActivityScenario.launch<MainActivity>(shadowOf(n.fullScreenIntent).savedIntent).use {
            waitText("来电")
            // acceptAndConnect starts only after Hub reports me online, so the signalling that
            // follows has a socket to reach.
            waitUntil { synchronized(Db) { Hub.online(me.id) } }
            acceptAndConnect(socket, callId)
            // The video toggle label confirms the connected screen is a video call.
            waitText("关视频")
        }
    }

    @Test
    fun callHistoryListsTheCalls() {
        // The call is created and ended through the API before the app starts, so the history row
        // has to come from loading, not from live events.
        val callId = peer.mutate("calls.create", mapOf("conversationId" to convId, "type" to "audio")).asJsonObject["id"].asInt
        peer.mutate("calls.update", mapOf("callId" to callId, "action" to "end"))
        startSignedIn()
        compose.onNodeWithContentDescription("通话记录").performClick()
        // Each history row shows the call id in the form Call #id.
        waitText("Call #$callId")
    }
}
