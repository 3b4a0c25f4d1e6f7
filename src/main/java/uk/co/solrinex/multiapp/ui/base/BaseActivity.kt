package uk.co.solrinex.multiapp.ui.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import uk.co.solrinex.multiapp.util.LocaleHelper

/**
 * Shows every screen in the language the user chose.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, LocaleHelper.getLanguage()))
    }
}
