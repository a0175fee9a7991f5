/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications on two
 * channels created in onCreate. onMessageReceived routes on the data "type" key. A "call_invite"
 * payload becomes an ongoing, full-screen call notification whose intent carries the call's IDs
 * and type as MainActivity extras. Anything else becomes a dismissable message notification that
 * opens MainActivity. The companion object holds the channel IDs, the call notification ID offset
 * and the extra keys that the intent reader must use.
 */
package com.obrevia.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(FirebaseMessagingService::class)
class PushService : Hilt_PushService() {

    @Inject lateinit var wsService: WebSocketService

    override fun onCreate() {
        super.onCreate()
        // Both channels are created before any message can arrive; creating an existing channel
        // again does not reset the user's settings for it.
        createMessageChannel()
        createCallChannel()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        when (msg.data["type"]) {
            "call_invite" -> handleIncomingCall(msg.data)
            else -> {
                // The notification payload wins over the data payload, and "Obrevia" and an empty
                // body are the last fallbacks.
                val title = msg.notification?.title ?: msg.data["title"] ?: "Obrevia"
                val body  = msg.notification?.body  ?: msg.data["body"]  ?: ""
                showMessageNotif(title, body)
            }
        }
    }

    // ── Message notification ────────────────────────────────────

    private fun showMessageNotif(title: String, body: String) {
        val intent = Intent(this, com.obrevia.app.MainActivity::class.java).apply {
            // CLEAR_TASK makes a tap start MainActivity in a fresh task, replacing any existing
            // one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with identical intents means all message notifications share one
        // PendingIntent.
        val pending = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )
        val notif = NotificationCompat.Builder(this, CH_MSG)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // The ID comes from the millisecond clock truncated to Int, so each message normally gets
        // its own notification instead of replacing the last.
        notifManager().notify(System.currentTimeMillis().toInt(), notif)
    }

    // ── Incoming call notification ──────────────────────────────

    private fun handleIncomingCall(data: Map<String, String>) {
        // A missing or non-numeric callId drops the message without any notification.
        val callId   = data["callId"]?.toIntOrNull() ?: return
        val callType = data["callType"] ?: "audio"
        val caller   = data["callerName"] ?: "未知来电"
        // A missing or non-numeric conversation id is sent as 0.
        val convId   = data["conversationId"]?.toIntOrNull() ?: 0

        // Any callType other than "video", including a missing one, is shown as a voice call.
        val title = if (callType == "video") "$caller 视频来电" else "$caller 语音来电"
        val body  = if (callType == "video") "📹 视频通话邀请" else "📞 语音通话邀请"

        // Intent that opens MainActivity with the incoming call extras
        val callIntent = Intent(this, com.obrevia.app.MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra(EXTRA_INCOMING_CALL_ID, callId)
            putExtra(EXTRA_INCOMING_CALL_TYPE, callType)
            putExtra(EXTRA_INCOMING_CONVERSATION_ID, convId)
            // The per-call data URI and the callId request code keep each call's PendingIntent
            // distinct, because extras alone do not tell intents apart.
            this.data = android.net.Uri.parse("imchat://call/$callId")
        }
        val callPending = PendingIntent.getActivity(
            this, callId, callIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notif = NotificationCompat.Builder(this, CH_CALL)
            .setSmallIcon(android.R.drawable.ic_menu_call)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setFullScreenIntent(callPending, true)  // pops up over lock screen
            .setContentIntent(callPending)
            .setOngoing(true)
            .setAutoCancel(false)
            .build()

        // Example: callId 42 gives ID 1,000,042, so a repeated invite for that call replaces its
        // notification instead of stacking.
        notifManager().notify(NOTIF_ID_CALL_BASE + callId, notif)
    }

    // ── Channels ────────────────────────────────────────────────

    private fun createMessageChannel() {
        val ch = NotificationChannel(
            CH_MSG, "消息", NotificationManager.IMPORTANCE_HIGH
        )
        notifManager().createNotificationChannel(ch)
    }

    private fun createCallChannel() {
        val ch = NotificationChannel(
            CH_CALL, "来电", NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "用于来电响铃"
            setBypassDnd(true)
            // Public visibility shows the full title and body on the lock screen.
            lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
        }
        notifManager().createNotificationChannel(ch)
    }

    private fun notifManager() =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // ── Constants ────────────────────────────────────────────────

    companion object {
        const val CH_MSG  = "imchat_msg"
        const val CH_CALL = "imchat_call"
        /**
         * Offset added to callId to form call notification IDs.
         */
        const val NOTIF_ID_CALL_BASE = 1_000_000

        // Extra keys carried by the incoming call intent
        const val EXTRA_INCOMING_CALL_ID           = "incoming_call_id"
        const val EXTRA_INCOMING_CALL_TYPE         = "incoming_call_type"
        const val EXTRA_INCOMING_CONVERSATION_ID   = "incoming_conversation_id"
    }
}
