package uk.co.solrinex.multiapp.data.model.enums

import androidx.annotation.StringRes
import uk.co.solrinex.R

/**
 * A market the app can show results for. [id] is the server's country id (prizes, jackpots), [code]
 * the ISO country code, [region] the subdivision code within it.
 */
enum class Country(val id: Int, val code: String, val region: String, @StringRes val nameResId: Int) {
    Florida(51, "US", "FL", R.string.country_florida),
    California(52, "US", "CA", R.string.country_california),
    UK(2, "GB", "GB", R.string.country_uk),
    Spain(3, "ES", "ES", R.string.country_spain),
    Portugal(4, "PT", "PT", R.string.country_portugal),
    France(5, "FR", "FR", R.string.country_france),
    Iceland(6, "IS", "IS", R.string.country_iceland),
    Czech_Republic(7, "CZ", "CZ", R.string.country_czech_republic),
    Denmark(8, "DK", "DK", R.string.country_denmark),
    Finland(9, "FI", "FI", R.string.country_finland),
    Slovakia(10, "SK", "SK", R.string.country_slovakia),
    Luxembourg(12, "LU", "LU", R.string.country_luxembourg),
    Switzerland(13, "CH", "CH", R.string.country_switzerland),
}
