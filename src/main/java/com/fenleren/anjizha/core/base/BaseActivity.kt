/*
 * Base screen that applies the saved app language before any resources are read, and sets the
 * matching layout direction once the content exists. attachBaseContext wraps the incoming context
 * in a configuration for the chosen locale. onCreate inflates the subclass layout and mirrors it
 * for Arabic. Any other stored language leaves the device settings in place.
 */
package com.fenleren.anjizha.core.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenleren.domain.useCases.UseCaseImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.Locale

/**
 * Shows layoutResource() in the language chosen in settings ("ar" right-to-left, "en"
 * left-to-right). scopeMain and scopeIO are cancelled when the activity is destroyed.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings in the same
     * scope.
     */
    val scopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())
    val scopeIO = CoroutineScope(Dispatchers.IO + SupervisorJob())

    abstract fun layoutResource(): Int

    override fun attachBaseContext(newBase: Context) {
        // This has to happen here, before onCreate, because resources loaded later come from this
        // wrapped context.
        super.attachBaseContext(newBase.withLanguage(selectedLocale()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResource())
        selectedLocale()?.let {
            window.decorView.layoutDirection =
                if (it.language == "ar") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
    }

    override fun onDestroy() {
        scopeMain.cancel()
        scopeIO.cancel()
        super.onDestroy()
    }

    /**
     * Only the two supported codes give a locale; any other value means the device language is
     * followed.
     */
    private fun selectedLocale(): Locale? =
        when (val language = UseCaseImpl().getSelectedLanguage()) {
            "ar", "en" -> Locale(language)
            else -> null
        }

    /**
     * Also makes the chosen locale the JVM default, so code outside this context formats with it
     * too.
     */
    private fun Context.withLanguage(locale: Locale?): Context {
        if (locale == null) return this
        Locale.setDefault(locale)
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return createConfigurationContext(config)
    }
}
