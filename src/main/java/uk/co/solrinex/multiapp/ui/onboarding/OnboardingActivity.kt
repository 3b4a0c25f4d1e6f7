/*
 * Runs first-launch setup as a chain of step fragments. The steps list is built once from the
 * build's supported languages and countries, and currentStep moves forward through stepComplete
 * and back through onBackPressed. A language or country step is added only when the build has more
 * than one choice; otherwise the single value, or English or UK if the list is empty, is applied
 * directly. Each step's fragment is created on first display and cached. After the last step,
 * onboarding is marked complete and MainActivity starts.
 */
package uk.co.solrinex.multiapp.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import javax.inject.Inject

import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.enums.Language
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseActivity
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.main.MainActivityViewModel
import uk.co.solrinex.multiapp.ui.onboarding.gridselection.country.CountrySelectionFragment
import uk.co.solrinex.multiapp.ui.onboarding.gridselection.language.LanguageSelectionFragment
import uk.co.solrinex.multiapp.ui.onboarding.lottery.LotterySelectionFragment
import uk.co.solrinex.multiapp.ui.onboarding.notification.EnableNotificationsFragment
import uk.co.solrinex.multiapp.util.LocaleHelper

class OnboardingActivity : BaseActivity() {

    /**
     * Always holds an element of steps once calculateOnboardingSteps has run, and every method
     * here that reads it needs that first.
     */
    private lateinit var currentStep: Step
    private lateinit var fragmentManager: FragmentManager
    private val tag = "OnboardingActivity"
    /**
     * Scoped to this activity; the step fragments reach it through addLottery.
     */
    private lateinit var vm: MainActivityViewModel

    /**
     * Language, and whichever step comes first, stay off the back stack, so pressing back on the
     * first step leaves the activity.
     */
    private enum class Step(val addToBackStack: Boolean) {
        Language(false),
        Country(true),
        Lottery(true),
        Notification(true);

        fun createFragment(): Fragment {
            return when (this) {
                Language -> LanguageSelectionFragment()
                Country -> CountrySelectionFragment()
                Lottery -> LotterySelectionFragment()
                Notification -> EnableNotificationsFragment()
            }
        }
    }

    private val steps = ArrayList<Step>()
    /**
     * A step that is shown again reuses its cached fragment instance instead of a new one.
     */
    private val stepFragments = HashMap<Step, Fragment>()

    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    companion object {
        fun newIntent(context: Context) = Intent(context, OnboardingActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Injection has to come before vmFactory is used to build vm below.
        application.let { (it as LotteryResultsApp).appComponent.inject(this) }
        fragmentManager = supportFragmentManager

        vm = ViewModelProviders.of(this, vmFactory).get(MainActivityViewModel::class.java)
        // The steps must exist before the first fragment can be chosen and shown.
        calculateOnboardingSteps()
        displayCurrentStepFragment()
        setLastUpdated()
    }

    override fun onBackPressed() {
        // Moves currentStep back one so it matches the fragment the back stack returns to. On the
        // first step it stays put, because that step is never pushed, and super then leaves the
        // activity.
        if(currentStep != steps[0])
            currentStep = steps[steps.indexOf(currentStep) - 1]
        super.onBackPressed()
    }

    private fun calculateOnboardingSteps() {
        // For example, a build whose only language is English gets no Language step and has the
        // English locale set here. An empty list also falls back to English.
        if (BuildConfig.SupportedLanguages.size > 1)
            steps.add(Step.Language)
        else
            LocaleHelper.setLocale(this, (BuildConfig.SupportedLanguages.firstOrNull()
                ?: Language.English).code)

        if (BuildConfig.SupportedCountries.size > 1)
            steps.add(Step.Country)
        else
            AppPreferences.selectedCountry = BuildConfig.SupportedCountries.firstOrNull()
                ?: Country.UK

        // Lottery and Notification are always added, so steps holds two to four entries and
        // Notification is always last.
        steps.add(Step.Lottery)

        steps.add(Step.Notification)

        //Onboarding starts at the first step that applies to this build
        currentStep = steps[0]
    }

    private fun displayCurrentStepFragment() {
        fragmentManager.beginTransaction()
            .apply {
                // Each later step is pushed so that back shows the previous fragment, which keeps
                // the stack in line with the index decrement in onBackPressed.
                if (currentStep.addToBackStack && currentStep != steps[0])
                    addToBackStack(null)
            }
            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
            .replace(R.id.fragmentContainer, stepFragments[currentStep] ?: currentStep.createFragment().also { stepFragments[currentStep] = it })
            .commitAllowingStateLoss()
    }

    /**
     * Called when a step finishes. For example, with steps Country, Lottery and Notification,
     * finishing Country shows Lottery, and finishing Notification ends onboarding.
     */
    fun stepComplete() {
        if (currentStep == steps.last())
            finishOnboarding()
        else {
            currentStep = steps[steps.indexOf(currentStep) + 1]
            displayCurrentStepFragment()
        }
    }

    fun setLastUpdated() {
        // Stores the device's current local time as text with no time zone, formatted with the UK
        // locale.
        AppPreferences.lastUpdated =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).format(Calendar.getInstance().time)
    }

    private fun finishOnboarding() {
        Log.i(tag,
            "Onboarding completed. " +
                    "\n Language: ${LocaleHelper.getLanguage()}" +
                    "\n Country: ${AppPreferences.selectedCountry}" +
                    "\n Notifications enabled: ${AppPreferences.notificationsEnabled}")
        AppPreferences.onboardingComplete = true
        val intent = Intent(this, MainActivity::class.java)
        // MainActivity receives resynchronize as a boolean extra set to true. finish then removes
        // onboarding, so back does not return to it.
        intent.putExtra("resynchronize", true)
        startActivity(intent)
        finish()
    }

    /**
     * Passes the lottery chosen in a step fragment to the activity-scoped view model.
     */
    fun addLottery(lottery: Lottery) {
        vm.addLottery(lottery)
    }
}
