/*
 * Offers the build's supported countries in the shared grid and saves the chosen one as the
 * selected country in preferences.
 */
package uk.co.solrinex.multiapp.ui.onboarding.gridselection.country

import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.ui.onboarding.gridselection.GridSelectionFragment

class CountrySelectionFragment : GridSelectionFragment<Country>() {
    override val titleResId = R.string.screens_onboarding_chooseCountry
    /**
     * A getter, so the list is read from BuildConfig on each access.
     */
    override val options: List<Country> get() = BuildConfig.SupportedCountries
    override fun nameResId(option: Country) = option.nameResId

    override fun store(option: Country) {
        AppPreferences.selectedCountry = option
    }
}
