/*
 * Builds the settings screen, whose labels come from the view model's model LiveData.
 * onViewCreated may first forward a one-shot "fragment" argument to another screen. It then calls
 * vm.loadData() and hides pickers the build offers too few choices for. Its buttons lead to picker
 * screens, a data resync, a confirmed reset or the consent form. observeVm writes each model
 * emission into the labels. The consent subscription is kept in the shared disposable so onDestroy
 * can clear it.
 */
package uk.co.solrinex.multiapp.ui.settings

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Language
import uk.co.solrinex.multiapp.ui.ad.ConsentManager
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.main.navigateSafe
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.main.MainActivity

class SettingsFragment : BaseFragment<SettingsViewModel>(R.layout.fragment_settings) {

    /**
     * Holds the consent-form subscriptions from the privacy button so onDestroy can clear them.
     */
    private val disposable = CompositeDisposable()

    override fun inject() {
        // The cast throws ClassCastException if the application is not a LotteryResultsApp.
        requireContext().applicationContext.let {
            (it as LotteryResultsApp).appComponent.inject(this)
        }
    }

    // region BaseFragment overriders

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Settings")
        val act = requireActivity()
        if(act is MainActivity) {
            act.isAtHome()
        }
        // The bundle is cleared once read, so the redirect happens only once and does not repeat
        // when this view is rebuilt. An unknown value such as "Other" still clears the bundle but
        // leaves the screen where it is.
        val bundledArguments = arguments
        (bundledArguments?.getSerializable("fragment") as? String)?.let { destination ->
            bundledArguments.clear()
            when (destination) {
                "Generator" -> view.findNavController().navigateSafe(R.id.showNumberGenerator)
                "Contact" -> view.findNavController().navigateSafe(R.id.showContact)
                "Notifications" -> view.findNavController().navigateSafe(R.id.showNotifications)
            }
        }
        vm.loadData()
        // With exactly 3 lotteries the row is hidden, and with 4 it shows. Its click listener
        // below is still attached either way.
        if(BuildConfig.Lotteries.size <= 3) {
            requireView().findViewById<ConstraintLayout>(R.id.selectLotteries).visibility =
                View.GONE
        }
        if(BuildConfig.SupportedLanguages.size <= 1) {
            requireView().findViewById<CardView>(R.id.selectLanguageCard).visibility = View.GONE
        }
        if(BuildConfig.SupportedCountries.size <= 1) {
            requireView().findViewById<CardView>(R.id.selectCountryCard).visibility = View.GONE
        }
        // These handlers cast the activity to MainActivity without the type check used above, then
        // switch the toolbar to up-navigation before moving on.
        requireView().findViewById<ConstraintLayout>(R.id.selectLotteries).setOnClickListener {
            (activity as MainActivity).setHomeAsUp()
            view.findNavController().navigateSafe(R.id.showLotteriesSelection)
        }
        requireView().findViewById<ConstraintLayout>(R.id.selectCountry).setOnClickListener {
            (activity as MainActivity).setHomeAsUp()
            view.findNavController().navigateSafe(R.id.showCountrySelection)
        }
        requireView().findViewById<ConstraintLayout>(R.id.selectLanguage).setOnClickListener {
            (activity as MainActivity).setHomeAsUp()
            view.findNavController().navigateSafe(R.id.showLanguageSelection)
        }
        requireView().findViewById<RoundedButton>(R.id.resynchronise).setOnClickListener {
            (requireActivity() as MainActivity).initFetchDataFragment(true, true)
        }
        requireView().findViewById<RoundedButton>(R.id.reset).setOnClickListener {
            showResetConfirmation()
        }
        // The lookup type is nullable, so a layout without this button simply gets no listener.
        requireView().findViewById<RoundedButton?>(R.id.privacy_management)?.let { button ->
            button.setOnClickListener {
                // If the fragment is detached at click time, the form is not opened.
                activity?.let { activity ->
                    disposable.add(
                        ConsentManager.editLoadForm(activity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { }, { e ->
                                    Log.e(javaClass.simpleName, "Edit consent error", e)
                                }
                            )
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // A consent form still loading is let go with the screen.
        disposable.clear()
        super.onDestroy()
    }

    /**
     * OK resets the view model's data, starts a full data fetch and pops this screen. Cancel only
     * closes the dialog.
     */
    private fun showResetConfirmation() {
        AlertDialog.Builder(requireContext())
            .setPositiveButton(getString(R.string.buttons_ok)) { _, _ ->
                vm.reset()
                (requireActivity() as MainActivity).initFetchDataFragment(true, true)
                // This pops the back stack of the fragment manager holding this fragment.
                requireFragmentManager().popBackStack()
            }
            .setNegativeButton(getString(R.string.buttons_cancel)) { _, _ -> }
            .setTitle(getString(R.string.screens_settings_reset_title))
            .setMessage(getString(R.string.screens_settings_reset_confirmation))
            .create().show()
    }

    override fun observeVm() {
        // The version name is read once when observing starts, not on each model emission.
        val version = requireActivity().packageManager.getPackageInfo(
            requireActivity().packageName,
            PackageManager.GET_ACTIVITIES
        ).versionName
        vm.model.observe(this) {
            val selectedLanguage =
                Language.values().singleOrNull { language -> language.code == it.languageSelected }
            requireView().findViewById<TextView>(R.id.selectedLanguage).text =
                getString(selectedLanguage?.nameResId ?: Language.English.nameResId)
            // The lottery count is placed into the localised detail template.
            requireView().findViewById<TextView>(R.id.selectedLotteries).text = String.format(
                getString(R.string.screens_settings_lotteries_detailText),
                it.lotteriesSelected
            )
            // The country comes from AppPreferences rather than the model, but it is refreshed
            // only when the model emits.
            requireView().findViewById<TextView>(R.id.selectedCountry).text =
                getString(AppPreferences.selectedCountry.nameResId)
            requireView().findViewById<TextView>(R.id.installReference).text =
                it.installReference
            requireView().findViewById<TextView>(R.id.appVersion).text = version
        }
    }

    // endregion
}
