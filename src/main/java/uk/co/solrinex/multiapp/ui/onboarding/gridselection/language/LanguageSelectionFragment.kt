/*
 * Offers the build's supported languages in the shared grid. A choice saves its code to
 * preferences and applies it as the locale through LocaleHelper. Both happen before the grid moves
 * on, because the base class calls store ahead of navigating.
 */
package uk.co.solrinex.multiapp.ui.onboarding.gridselection.language

import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Language
import uk.co.solrinex.multiapp.ui.onboarding.gridselection.GridSelectionFragment
import uk.co.solrinex.multiapp.util.LocaleHelper

class LanguageSelectionFragment : GridSelectionFragment<Language>() {
    override val titleResId = R.string.screens_onboarding_chooseLanguage
    override val options: List<Language> get() = BuildConfig.SupportedLanguages
    override fun nameResId(option: Language) = option.nameResId

    override fun store(option: Language) {
        AppPreferences.selectedLanguage = option.code
        LocaleHelper.setLocale(requireContext(), option.code)
    }
}
