// Host of a run (not the app's code): starts the app on Robolectric against the stub server and prints
// what each screen shows. Run by the README's start command: mvn -B test -Dtest=StartApp
package uk.co.solrinex.host

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.ui.onboarding.OnboardingActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        var screen = AppHost.launch()
        AppHost.showScrolling("First run", screen)
        if (screen is OnboardingActivity) {
            // Answered as a user would: the lotteries the app proposes, then no notifications.
            screen.findViewById<View>(R.id.submit).performClick()
            AppHost.waitUntil { screen.findViewById<View>(R.id.skipNotifications) != null }
            screen.findViewById<View>(R.id.skipNotifications).performClick()
            screen = AppHost.follow(screen)
        }
        AppHost.waitForSync(screen)
        AppHost.showScrolling("Home after the sync", screen)
    }
}
