/*
 * Checks that each button on the contact screen starts the right intent. The screen is opened from
 * the main drawer after onboarding with one lottery. The email button must start a chooser around
 * a send intent, whose subject is built from the lottery name, the app version and the install
 * reference. The four link buttons must start view intents for fixed web addresses. Each press is
 * read back from the activity shadow's queue of started activities.
 */
package uk.co.solrinex.multiapp.ui.contact

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.multiapp.completeOnboarding
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.openFromDrawer

@RunWith(RobolectricTestRunner::class)
class ContactTest {

    @Test
    fun theEmailButtonAndEachLinkStartTheirIntents() {
        completeOnboarding(Lottery.Florida)
        val main = AppHost.launch() as MainActivity
        val contact = main.openFromDrawer(R.id.contact)
        // Takes the next started activity right after each click, so the presses are checked one
        // at a time, in the order they are made.
        fun started(button: Int): Intent {
            contact.findViewById<View>(button).performClick()
            return shadowOf(main).nextStartedActivity
        }

        val chooser = started(R.id.email)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("Android - Florida Lottery Results - 1.0.0 - Support request ${AppPreferences.installReference}",
            email.getStringExtra(Intent.EXTRA_SUBJECT))

        assertEquals(
            listOf("https://games.sample-host.example/contact", "https://www.instagram.com/",
                "https://twitter.com/", "https://www.facebook.com/").map { Intent.ACTION_VIEW to it },
            listOf(R.id.casino, R.id.instagram, R.id.twitter, R.id.facebook).map { started(it).let { it.action to it.dataString } })
    }
}
