/*
 * Hosts the whole Compose UI in one activity under the app theme. Below API 33 it applies the same
 * locale override to its own context as the application does. On first creation it can turn an
 * incoming-call intent into a call-screen route for the navigation graph to start on.
 */
package com.obrevia.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.obrevia.app.navigation.NavGraph
import com.obrevia.app.navigation.Screen
import com.obrevia.app.service.PushService
import com.obrevia.app.ui.settings.LanguagePreference
import com.obrevia.app.ui.theme.IMChatTheme
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Needed here as well as in the application, because each activity context is built separately
     * and would otherwise keep the system locale.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT >= 33) {
            super.attachBaseContext(newBase)
            return
        }

        val locale = LanguagePreference.overrideLocale(newBase)
        if (locale == null) {
            super.attachBaseContext(newBase)
            return
        }

        // Changes the JVM default locale for the whole process, so formatting done with
        // Locale.getDefault follows the chosen language too.
        Locale.setDefault(locale)
        val config = Configuration(newBase.resources.configuration).apply {
            setLocale(locale)
        }
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // An incoming-call notification (PushService) opens the call screen; not again when the activity is recreated.
        val incomingCallRoute = intent.getIntExtra(PushService.EXTRA_INCOMING_CALL_ID, 0).takeIf { it > 0 && savedInstanceState == null }?.let {
            // Missing extras fall back to defaults: conversation id 0 and call type audio. For
            // example, call id 7 with conversation 3 gives a Call route for conversation 3, call
            // 7; a call id of 0 or a missing call id gives no route.
            Screen.Call.createRoute(intent.getIntExtra(PushService.EXTRA_INCOMING_CONVERSATION_ID, 0), it,
                intent.getStringExtra(PushService.EXTRA_INCOMING_CALL_TYPE) ?: "audio", true)
        }
        setContent {
            IMChatTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // incomingCallRoute is null for normal launches and whenever the activity is
                    // restored from saved state.
                    NavGraph(incomingCallRoute)
                }
            }
        }
    }
}
