/*
 * Applies a language choice app-wide: it is saved to AppPreferences, made the JVM default locale,
 * and set on a copy of the context's configuration. Callers must use the returned context for
 * resources in that language, since the passed one is left unchanged.
 */
package uk.co.solrinex.multiapp.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences

object LocaleHelper {

    /**
     * Stores the language and returns a context whose resources use it.
     */
    fun setLocale(context: Context, languageCode: String): Context {
        AppPreferences.selectedLanguage = languageCode
        val locale = Locale(languageCode)
        // Changing the default locale also affects later locale-dependent formatting, such as
        // SimpleDateFormat built with Locale.getDefault().
        Locale.setDefault(locale)
        // The configuration is copied so that the context's own resources keep their current
        // configuration.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    fun getLanguage(): String = AppPreferences.selectedLanguage
}
