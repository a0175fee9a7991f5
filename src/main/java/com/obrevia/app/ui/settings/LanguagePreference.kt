/*
 * Stores the in-app language tag in its own preferences file and, on API 33 and up, also hands it
 * to the system's per-app locales.
 */
package com.obrevia.app.ui.settings

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import java.util.Locale

/**
 * 应用内语言："zh" / "vi" / "en"，null 表示跟随系统。
 * 存在普通 SharedPreferences 里，Application.attachBaseContext（Hilt 之前）也能同步读取。
 */
object LanguagePreference {
    private const val PREFS = "language_pref"
    private const val KEY = "language"

    fun current(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)

    /** API 33 以下由 attachBaseContext 套用；跟随系统时为 null。 */
    fun overrideLocale(context: Context): Locale? = current(context)?.let { Locale.forLanguageTag(it) }

    /**
     * 保存选择。API 33+ 交给系统的按应用语言（系统会重建界面）；
     * 33 以下需由调用方重建 Activity，让 attachBaseContext 生效。
     */
    fun set(context: Context, tag: String?) {
        // Storing null removes the key, so current then returns null; apply updates memory at once
        // and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, tag).apply()
        if (Build.VERSION.SDK_INT >= 33) {
            // An empty locale list returns the app to the system language.
            context.getSystemService(LocaleManager::class.java)?.applicationLocales =
                if (tag == null) LocaleList.getEmptyLocaleList() else LocaleList.forLanguageTags(tag)
        }
    }
}
