/*
 * Checks what the app shows at launch in each state. With no onboarding stored, AppHost.launch
 * lands on OnboardingActivity with the lottery drag list. After completeOnboarding, it lands on
 * MainActivity, with the nav host at home, a FetchDataFragment in its container, and a first sync
 * that reaches the stub server.
 */
package uk.co.solrinex.multiapp.ui.main

import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.completeOnboarding
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataFragment
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity

/** The app's start, each way: a first run, and a run after onboarding. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstRunOpensOnboarding() {
        val screen = AppHost.launch()
        assertTrue(screen is OnboardingActivity)
        assertNotNull(screen.findViewById(R.id.lotteriesDragList))
    }

    @Test
    fun afterOnboardingTheMainScreenOpensOnHomeAndSyncsWithTheServer() {
        completeOnboarding(Lottery.Florida, Lottery.Powerball)
        // Touching writableDatabase opens the database now, before the launch. The test keeps this
        // handle to poll the hello row and closes it at the end.
        val db = appDatabase().apply { openHelper.writableDatabase }
        val screen = AppHost.launch() as MainActivity
        val navHost = screen.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
        assertEquals(R.id.home, navHost.navController.currentDestination?.id)
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fetchDataContainer) is FetchDataFragment)
        // The sync has reached the server once the stored hello row has a timestamp. A missing row
        // or a null timestamp keeps the wait going.
        AppHost.waitUntil { db.helloDao().get()?.timestamp != null }
        db.close()
    }
}
