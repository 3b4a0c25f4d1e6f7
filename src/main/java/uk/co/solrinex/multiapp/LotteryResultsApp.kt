/*
 * Application subclass whose start-up builds the app's shared state in a fixed order. Preferences
 * are initialised first, then the install reference is set once, then the Dagger graph is built
 * and kept in appComponent for other code to read.
 */
package uk.co.solrinex.multiapp

import android.app.Application
import java.util.UUID
import uk.co.solrinex.BuildConfig
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.di.components.AppComponent
import uk.co.solrinex.multiapp.di.components.DaggerAppComponent
import uk.co.solrinex.multiapp.di.modules.AppModule
import uk.co.solrinex.multiapp.di.modules.NetModule

class LotteryResultsApp : Application() {

    /**
     * Assigned in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        // Must come before installReference is read on the next line.
        AppPreferences.init(this)
        // The reference the user quotes to support; made once per install.
        if (AppPreferences.installReference.isEmpty())
            // The first 8 characters of a random UUID, uppercased; for example "3f2a9c1e-…"
            // becomes "3F2A9C1E".
            AppPreferences.installReference = UUID.randomUUID().toString().take(8).uppercase()
        // NetModule receives BuildConfig.BASE_URL, so the server address is fixed for each build
        // flavour.
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .netModule(NetModule(BuildConfig.BASE_URL))
            .build()
    }
}
