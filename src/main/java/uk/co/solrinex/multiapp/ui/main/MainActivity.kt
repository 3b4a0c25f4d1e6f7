/*
 * onCreate either hands off to onboarding and finishes, or builds the screen. Building means the
 * toolbar, drawer and navigation controller, then the activity's view model and a shared one for
 * the checker screens. It then starts the view model's loads and counts the day. On a fresh start
 * it also adds the sync fragment and follows any view intent. The drawer's lottery entries are
 * rebuilt from the lotteries LiveData, and the toolbar icon switches between drawer and back arrow
 * as destinations change.
 */
package uk.co.solrinex.multiapp.ui.main

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.di.modules.ViewModelFactory
import uk.co.solrinex.multiapp.ui.ad.FullScreenAdFragment
import uk.co.solrinex.multiapp.ui.base.BaseActivity
import uk.co.solrinex.multiapp.ui.checker.SharedViewModel
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataFragment
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity
import uk.co.solrinex.multiapp.util.ViewModelUtil

/**
 * Hosts the screens: toolbar, navigation drawer, the navigation graph, the data sync strip and the
 * full-screen ad. Sends a first run to onboarding.
 */
class MainActivity : BaseActivity() {

    @Inject
    lateinit var vmFactory: ViewModelFactory

    private lateinit var vm: MainActivityViewModel
    private lateinit var navController: NavController
    private lateinit var toolbar: Toolbar
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    /**
     * Destinations that show the drawer icon; every other destination gets the back arrow.
     */
    private val topLevelDestinations =
        setOf(R.id.home, R.id.checker, R.id.numberGenerator, R.id.notifications, R.id.settings, R.id.contact)

    /**
     * Lets fragments observe the view model's state without reaching the view model itself.
     */
    val isDisabled: LiveData<Boolean>
        get() = vm.disableElements

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before inject and setContentView, so none of the lateinit fields are set on this
        // path.
        if (!AppPreferences.onboardingComplete) {
            startActivity(OnboardingActivity.newIntent(this))
            finish()
            return
        }
        (application as LotteryResultsApp).appComponent.inject(this)
        setContentView(R.layout.activity_main)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)
        navController = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController
        // The listener picks the toolbar mode on each destination change.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id in topLevelDestinations) isAtHome() else setHomeAsUp()
        }
        navigationView.setNavigationItemSelectedListener { item ->
            drawerLayout.closeDrawer(GravityCompat.START)
            // Drawer item ids are used directly as destination ids.
            navigateTopLevel(item.itemId, null)
            true
        }

        // The view model needs the injected factory, so this must come after inject.
        vm = ViewModelProviders.of(this, vmFactory).get(MainActivityViewModel::class.java)
        // The checker's screens share this one, through the activity.
        ViewModelProvider(this, ViewModelUtil.createFor(SharedViewModel(vm.lotteryRepository, vm.ticketRepository)))
            .get(SharedViewModel::class.java)
        vm.lotteries.observe(this) { showMyLotteries(it) }
        vm.showAd.observe(this) { show ->
            if (show && supportFragmentManager.findFragmentById(R.id.fullScreenAdContainer) == null)
                supportFragmentManager.beginTransaction()
                    .add(R.id.fullScreenAdContainer, FullScreenAdFragment())
                    .commitAllowingStateLoss()
        }
        vm.loadDisabledState()
        vm.getOrderedLotteries()
        vm.doNotificationCleanUp(
            this,
            AppPreferences.notificationsEnabled && NotificationManagerCompat.from(this).areNotificationsEnabled()
        )
        vm.decideWhetherToShowAd()
        countDayOpened()

        // Only on a fresh start: after recreation the restored fragments already include the sync
        // fragment and the intent was handled before.
        if (savedInstanceState == null) {
            initFetchDataFragment(intent.getBooleanExtra("resynchronize", false), false)
            openTicketUrl(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent delivered to the running activity is handled the same way as the launch
        // intent.
        openTicketUrl(intent)
    }

    /**
     * A ticket's code, scanned by the camera, reaches the app as a view intent carrying its URL.
     */
    private fun openTicketUrl(intent: Intent?) {
        // Only ACTION_VIEW with a data string navigates; any other intent, or none, does nothing.
        val url = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString ?: return
        navController.navigate(R.id.ticketScannerResult, Bundle().apply {
            putString(getString(R.string.argument_qr_url), url)
        })
    }

    private fun navigateTopLevel(destination: Int, args: Bundle?) {
        // Pops back to Home before navigating, and pops Home too when it is the target, so
        // choosing Home leaves a single Home on the stack.
        navController.navigate(
            destination, args,
            NavOptions.Builder().setPopUpTo(R.id.home, destination == R.id.home).build()
        )
    }

    /**
     * The selected lotteries, in the user's order, under the drawer's menu: each opens its draw
     * history through Home.
     */
    private fun showMyLotteries(lotteries: List<Lottery>) {
        val menu = navigationView.menu
        // The whole group is removed first, so a repeated post never adds the lotteries twice.
        menu.removeGroup(R.id.myLotteries)
        lotteries.forEachIndexed { index, lottery ->
            menu.add(R.id.myLotteries, Menu.NONE, index + 100, lottery.localisedName())
                .setOnMenuItemClickListener {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    // The lottery goes to Home as an argument.
                    navigateTopLevel(R.id.home, Bundle().apply {
                        putSerializable(getString(R.string.argument_lottery), lottery)
                    })
                    true
                }
        }
    }

    fun isAtHome() {
        // Progress 0 draws the drawer icon and 1 the back arrow.
        toolbar.navigationIcon = DrawerArrowDrawable(this).apply { progress = 0f }
        toolbar.setNavigationOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }
        // A destination without a label shows the app name.
        supportActionBar?.title = navController.currentDestination?.label ?: getString(R.string.app_name)
    }

    fun setHomeAsUp(lottery: Lottery? = null) {
        toolbar.navigationIcon = DrawerArrowDrawable(this).apply { progress = 1f }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The lottery's name comes first, then the destination label, then the app name.
        supportActionBar?.title = lottery?.localisedName()
            ?: navController.currentDestination?.label ?: getString(R.string.app_name)
    }

    override fun onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
        else super.onBackPressed()
    }

    fun launchHowToClaim() {
        openURL(getString(R.string.how_to_claim_url))
    }

    fun initFetchDataFragment(forceResync: Boolean, resetTimestamp: Boolean) {
        // replace instead of add, so a later call swaps in a fresh sync with its new flags and
        // never stacks a second one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fetchDataContainer, FetchDataFragment.newInstance(forceResync, resetTimestamp))
            .commitAllowingStateLoss()
    }

    fun reloadMyLotteries() {
        vm.getOrderedLotteries()
    }

    fun loadMyLotteries(lotteries: List<Lottery>) {
        // Sets the LiveData directly, so this must be called on the main thread; the drawer
        // observer then rebuilds the menu.
        vm.lotteries.value = lotteries
    }

    fun openURL(url: String) {
        // With no app to open the URL, the exception is printed and nothing else happens.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Counts the days on which the app was opened, for the review prompt.
     */
    private fun countDayOpened() {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK)
        val today = Calendar.getInstance().time
        // A missing or unparsable stored time gives null, which counts as a new day.
        val lastOpened = AppPreferences.lastUpdated?.let { runCatching { format.parse(it) }.getOrNull() }
        // Two opens on the same calendar day count once; opening just before midnight and again
        // just after counts two days.
        if (lastOpened == null || lastOpened.toDay() != today.toDay())
            AppPreferences.uniqueDaysAppOpenedCount = AppPreferences.uniqueDaysAppOpenedCount + 1
        // Stored on every open, so the next comparison is with the latest open, not the first one
        // of the day.
        AppPreferences.lastUpdated = format.format(today)
    }

    /**
     * The day is taken in the device's default time zone.
     */
    private fun Date.toDay() = SimpleDateFormat("yyyyMMdd", Locale.UK).format(this)

    /**
     * Asks for a review once the app was opened on enough days, at most every few months.
     */
    fun requestReviewIfNeeded() {
        val lastReview = AppPreferences.lastReviewDate
        // Due when no prompt was ever shown or the last one was more than 90 days ago, that is
        // more than 7,776,000,000 ms.
        val reviewDue = lastReview == null ||
                System.currentTimeMillis() - lastReview.time > TimeUnit.DAYS.toMillis(REVIEW_INTERVAL_DAYS)
        // At least 5 counted days are needed; with 4 it returns without asking.
        if (AppPreferences.uniqueDaysAppOpenedCount < REVIEW_AFTER_DAYS || !reviewDue) return
        // The date is stored before the dialog shows, so cancelling still waits the full interval.
        AppPreferences.lastReviewDate = Date()
        AlertDialog.Builder(this)
            .setTitle(R.string.review_title)
            .setMessage(R.string.review_message)
            .setPositiveButton(R.string.buttons_ok) { _, _ ->
                openURL(getString(R.string.review_url, packageName))
            }
            .setNegativeButton(R.string.buttons_cancel, null)
            .show()
    }

    companion object {
        private const val REVIEW_AFTER_DAYS = 5
        private const val REVIEW_INTERVAL_DAYS = 90L
    }
}
