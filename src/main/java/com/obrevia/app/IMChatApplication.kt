/*
 * Hilt sets up this application class, which stores itself in a global instance. Below API 33 it
 * also swaps its base context for one that uses the locale LanguagePreference picks, if one is
 * set.
 */
package com.obrevia.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.obrevia.app.ui.settings.LanguagePreference
import dagger.hilt.android.HiltAndroidApp
import java.util.Locale

@HiltAndroidApp(Application::class)
class IMChatApplication : Hilt_IMChatApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set after super.onCreate; reading instance before this line throws, because it is
        // lateinit.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        // On API 33 and above the base context is passed on unchanged, and no override is looked
        // up.
        if (Build.VERSION.SDK_INT >= 33) {
            super.attachBaseContext(base)
            return
        }

        val locale = LanguagePreference.overrideLocale(base)
        if (locale == null) {
            super.attachBaseContext(base)
            return
        }

        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration).apply {
            setLocale(locale)
        }
        super.attachBaseContext(base.createConfigurationContext(config))
    }

    companion object {
        lateinit var instance: IMChatApplication
            private set
    }
}
