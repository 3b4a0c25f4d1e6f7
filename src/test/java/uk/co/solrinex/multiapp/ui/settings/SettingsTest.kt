/*
 * Drives the Settings screen of a launched MainActivity under Robolectric and checks what its
 * buttons do to the app's database, preferences and Home screen. Each test completes onboarding
 * with chosen lotteries, launches through AppHost and opens Settings from the drawer before
 * clicking anything. It then polls with waitUntil, because syncs, list loads and dialogs finish
 * asynchronously. The test's own handle, db, reads what the app's sync wrote and seeds rows before
 * resynchronise or reset, and it is closed after every test.
 */
package uk.co.solrinex.multiapp.ui.settings

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.woxthebox.draglistview.DragListView
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.completeOnboarding
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketEntity
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.homeLogos
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.openFromDrawer
import uk.co.solrinex.multiapp.ui.opens
import uk.co.solrinex.multiapp.ui.row

/** Settings, reached from the drawer of a started app. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** Opened before the app starts writing, which would keep a late opening waiting. */
    private val db = appDatabase().apply { openHelper.writableDatabase }

    /**
     * JUnit builds a new test instance for each test, so each test opens its own handle in the
     * initializer and closes it here.
     */
    @After
    fun closeDatabase() = db.close()

    /**
     * Any stored Florida draw counts as a finished sync; the resync and reset tests remove draws
     * first, so this turning true again shows a fresh sync.
     */
    private fun hasResults() = db.resultDao().getDrawHistory(Lottery.Florida.id).isNotEmpty()

    /** The app started with Florida Lotto, its first sync done, then Settings. */
    private fun settingsAfterTheFirstSync(): View {
        completeOnboarding(Lottery.Florida)
        val main = AppHost.launch() as MainActivity
        // Waits up to 60000 ms for the first sync. If a test deleted rows while that sync still
        // ran, its late writes could satisfy hasResults without the action under test.
        waitUntil(60000) { hasResults() }
        return main.openFromDrawer(R.id.settings)
    }

    @Test
    @Config(qualifiers = "h1500dp") // tall enough for Home to show each result
    fun settingsShowTheChoicesAndChangingTheLotteriesChangesHome() {
        // Two lotteries are chosen at onboarding, so Settings should count "2 selected" before any
        // change.
        completeOnboarding(Lottery.Florida, Lottery.Powerball)
        val main = AppHost.launch() as MainActivity
        var settings = main.openFromDrawer(R.id.settings)
        fun shown(id: Int) = settings.findViewById<TextView>(id).text.toString()
        waitUntil { shown(R.id.selectedLotteries) == "2 selected" }
        // Checked first, so the list comparison below can't pass on an empty reference.
        assertTrue(AppPreferences.installReference.isNotBlank())
        assertEquals(listOf("Florida", "English", AppPreferences.installReference, "1.0.0"),
            listOf(R.id.selectedCountry, R.id.selectedLanguage, R.id.installReference, R.id.appVersion).map(::shown))

        val selection = main.opens { settings.findViewById<View>(R.id.selectLotteries).performClick() }
        // The DragListView's first child is its RecyclerView. Rows arrive asynchronously, so the
        // wait needs more than two rows before the unselected Double Play row is looked up.
        val list = selection.findViewById<DragListView>(R.id.lotteriesDragList).getChildAt(0) as RecyclerView
        waitUntil { list.childCount > 2 }
        list.row("Florida Lotto Double Play").findViewById<View>(R.id.lotterySelected).performClick()
        // Submitting brings Settings back as a new view; shown reads settings, so it reads the
        // fresh screen from here on.
        settings = main.opens { selection.findViewById<View>(R.id.submit).performClick() }
        // Three is the two from onboarding plus Double Play.
        waitUntil { shown(R.id.selectedLotteries) == "3 selected" }

        main.openFromDrawer(R.id.home)
        val chosen = listOf(Lottery.Florida, Lottery.Powerball, Lottery.FloridaDouble)
        // Home's logos follow the chosen order, with the added lottery last; the h1500dp qualifier
        // keeps all three on screen.
        waitUntil { main.homeLogos() == chosen.map { it.getLogo() } }
    }

    @Test
    fun resynchroniseRunsTheSync() {
        val settings = settingsAfterTheFirstSync()
        // Removing every result leaves only the resync able to make hasResults true again.
        db.resultDao().deleteAll()
        settings.findViewById<View>(R.id.resynchronise).performClick()
        waitUntil(60000) { hasResults() }
    }

    @Test
    fun resetClearsTheTicketsAndDataAndSyncsAgain() {
        val settings = settingsAfterTheFirstSync()
        // A user ticket that reset must clear.
        db.userTicketDao().insert(UserTicketEntity(Lottery.Florida.id, "Mine", null, false, false, null))
        // An old draw that the server no longer lists: only clearing the data takes it away.
        db.resultDao().insert(ResultEntity(Lottery.Florida.id, -1, false, Date(0), null, null, null, null, null))
        settings.findViewById<View>(R.id.reset).performClick()
        // Reset asks for confirmation first; the latest dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Row -1 being gone proves the data was cleared, and hasResults proves the sync that
        // follows has run.
        waitUntil(60000) { db.resultDao().getById(-1) == null && hasResults() }
        assertTrue(db.userTicketDao().getTickets().isEmpty())
    }

    @Test
    fun thePrivacyButtonShowsTheConsentPrompt() {
        completeOnboarding(Lottery.Florida)
        val settings = (AppHost.launch() as MainActivity).openFromDrawer(R.id.settings)
        // Answered before: the button brings the prompt back all the same.
        AppPreferences.showPrivacy = false
        settings.findViewById<View>(R.id.privacy_management).performClick()
        val prompt = settings.context.getString(R.string.consent_message)
        // The latest dialog is null until one is shown, so the safe call and "== true" keep the
        // wait going instead of throwing. Matching the message tells the consent prompt apart from
        // other dialogs.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message == prompt } == true }
    }
}
