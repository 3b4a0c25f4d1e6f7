package uk.co.solrinex.multiapp.data.model.enums

import androidx.annotation.StringRes
import uk.co.solrinex.R

/** An app language: [code] is the ISO language code, [country] the market it belongs to, if any. */
enum class Language(val code: String, @StringRes val nameResId: Int, val country: Country?) {
    English("en", R.string.language_english, null),
}
