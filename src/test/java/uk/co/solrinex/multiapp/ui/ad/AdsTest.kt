/*
 * Drives the whole app against the stub server to check the full-screen ad's visit countdown, the
 * skip countdown and what happens after a skip. It also checks that the number generator loads its
 * banner page. Each AppHost.launch counts as one visit, and the test reads ad counters through its
 * own database connection.
 */
package uk.co.solrinex.multiapp.ui.ad

import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.adPage
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.currentScreen
import uk.co.solrinex.multiapp.ui.launchSynced
import uk.co.solrinex.multiapp.ui.loadedPages
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.numbergenerator.NumberGeneratorFragment

/** The server's full-screen ad by its rule, and the generator's banner. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @Test
    fun fullScreenAdShowsOnItsVisitCountsDownItsSkipAndStaysAwayAfterwards() {
        // The connection is opened and used before the app starts writing, as launchSynced does
        // with its own.
        val db = appDatabase().also { it.adDao().getAll() }
        launchSynced(Lottery.Florida)
        // the server's ad shows at the third visit after it arrived (and an hour after it last showed)
        assertEquals(3, db.adDao().getFullScreenAd()!!.visitsRemaining)
        // Two more launches take the counter from 3 to 2 and then to 1, and neither shows the ad.
        for (remaining in listOf(2, 1)) {
            val main = AppHost.launch() as MainActivity
            waitUntil { db.adDao().getFullScreenAd()!!.visitsRemaining == remaining }
            waitUntil { true }
            assertNull(main.supportFragmentManager.findFragmentById(R.id.fullScreenAdContainer))
        }
        val main = AppHost.launch() as MainActivity
        // The third launch brings the counter to 0, so the ad fragment is attached.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fullScreenAdContainer)?.view != null }
        val ad = main.supportFragmentManager.findFragmentById(R.id.fullScreenAdContainer)!!.requireView()
        AppHost.show("Full-screen ad", main)
        val page = ad.findViewById<WebView>(R.id.fullScreenAdWebView)
        val skip = ad.findViewById<RoundedButton>(R.id.skipAd)
        val delay = ad.findViewById<TextView>(R.id.skipDelay)
        assertEquals(adPage("full"), shadowOf(page).lastLoadedUrl)
        assertEquals("Skip", skip.text.toString())
        // The countdown does not start before the page has loaded, so the skip button starts out
        // disabled.
        assertEquals("Skip in 3", delay.text.toString())
        assertFalse(skip.isEnabled)

        // the page has loaded: the skip counts down, then may be pressed
        shadowOf(page).webViewClient.onPageFinished(page, adPage("full"))
        val seen = linkedSetOf<String>()
        // Each poll records the label it sees, because the intermediate texts only show briefly.
        waitUntil(10000) { seen.add(delay.text.toString()); skip.isEnabled }
        assertTrue(seen.containsAll(listOf("Skip in 2", "Skip in 1")))
        skip.performClick()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fullScreenAdContainer) == null }
        // The skip also stamps lastShown, which the ad's one-hour rule relies on.
        waitUntil { db.adDao().getFullScreenAd()!!.lastShown != null }

        val again = AppHost.launch() as MainActivity
        // The skip reset the counter to 3, and this visit takes it down to 2, so the ad stays
        // away.
        waitUntil { db.adDao().getFullScreenAd()!!.visitsRemaining == 2 }
        waitUntil { true }
        assertNull(again.supportFragmentManager.findFragmentById(R.id.fullScreenAdContainer))
        db.close()
    }

    @Test
    fun generatorShowsItsBanner() {
        val main = launchSynced(Lottery.Florida, Lottery.FloridaFantasy5)
        // Triggering the drawer item runs the same navigation as tapping it.
        main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView)
            .menu.performIdentifierAction(R.id.numberGenerator, 0)
        waitUntil { main.currentScreen() is NumberGeneratorFragment }
        val generator = main.currentScreen().requireView()
        waitUntil { loadedPages(generator).isNotEmpty() }
        AppHost.show("Number generator", main)
        // Exactly one web view is shown, and it loads the ad at position g1.
        assertEquals(listOf(adPage("g1")), loadedPages(generator))
    }
}
