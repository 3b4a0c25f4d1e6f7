/*
 * Runs the app's data sync against the stub server and checks the requests it makes, the rows it
 * stores and what the screens show afterwards. Expected results are computed from the server's own
 * JSON files, read from the directory named by the stub.data property. Tests that change the
 * server (holding results, stopping it, removing a lottery, raising the minimum version) put it
 * back in a finally block.
 */
package uk.co.solrinex.multiapp.ui.fetchdata

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Instant
import java.util.Collections
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.completeOnboarding
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.main.MainActivityViewModel
import uk.co.solrinex.multiapp.ui.pullToRefresh
import uk.co.solrinex.multiapp.util.toResultDate

/** The data sync, run from the app's start against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DataSyncTest {
    private val server = AppHost.server
    /**
     * Falls back to a path relative to the working directory when the property is not set.
     */
    private val data = Paths.get(System.getProperty("stub.data", "stubs/server/data"))
    private val results = json("results.json").asJsonArray.map { it.asJsonObject }

    private fun json(file: String) = JsonParser.parseString(Files.readString(data.resolve(file)))

    /**
     * Drops the first count entries of the server's request list, leaving the requests made since
     * that size was read.
     */
    private fun requestsSince(count: Int) = server.requests().drop(count)

    /** What Home shows of the lottery's latest draw in the server's data: its date, then its balls set by set. */
    private fun latestShown(lottery: Lottery): List<String> {
        // Picks the result with the greatest resultDate string, which gives the latest draw as
        // long as every date is written in the same ISO form.
        val latest: JsonObject = results.filter { it["lotteryId"].asLong == lottery.id }.maxByOrNull { it["resultDate"].asString }!!
        val balls = latest["balls"].asJsonArray.map { it.asJsonObject }
        // The date goes through the server's shift and the app's own formatting. Each ball set
        // then follows in the lottery's set order, sorted by number, so 36, 4, 16 becomes 4, 16,
        // 36, where a string sort would put 16 before 4.
        return listOf(Date.from(Instant.parse(server.shifted(latest["resultDate"].asString))).toResultDate(lottery.showTimeForResults)) +
            lottery.ballSets.flatMap { set ->
                balls.filter { it["ballId"].asInt == set.id }.map { it["value"].asString }.sortedBy { it.toInt() }
            }
    }

    /**
     * Reads the flag from the view model that ViewModelProvider returns for this activity, which
     * is the same instance the activity gets.
     */
    private fun processing(main: Activity) =
        ViewModelProvider(main as FragmentActivity).get(MainActivityViewModel::class.java).lotteryRepository.processingResults

    /**
     * True when the latest-result texts appear in sequence anywhere in the window's screen text.
     */
    private fun homeShows(screen: Activity, lottery: Lottery) =
        Collections.indexOfSubList(AppHost.screenText(screen.window.decorView), latestShown(lottery)) >= 0

    @Test
    fun aFreshInstallSyncsHelloConfigAndResultsInBatchesThenHomeShowsEachLatestResult() {
        val lotteries = listOf(Lottery.Florida, Lottery.FloridaFantasy5, Lottery.MegaMillions, Lottery.Powerball)
        completeOnboarding(*lotteries.toTypedArray())
        val before = server.requests().size
        // Results are held until the finally block, so the launch can be checked before they
        // arrive, and they are still released if a wait fails.
        server.holdResults()
        val main = try {
            AppHost.launch().also { main ->
                // the sync completes, and Home reloads its draws, before the results come
                val strip = (main as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fetchDataContainer)!!
                val history = main.getString(R.string.screens_mainResults_drawHistory)
                AppHost.waitUntil {
                    strip.view?.visibility == View.GONE &&
                        AppHost.screenText(main.window.decorView).count { it == history } == lotteries.size
                }
                // Lets two more seconds pass with the results still held.
                val reloaded = System.currentTimeMillis() + 2000
                AppHost.waitUntil { System.currentTimeMillis() > reloaded }
            }
        } finally {
            server.releaseResults()
        }
        AppHost.waitForSync(main)
        AppHost.waitUntil { lotteries.all { homeShows(main, it) } }

        val paths = requestsSince(before).map { it.substringBefore('?') }
        assertEquals("/hello", paths.first())
        assertTrue(paths.indexOf("/config") in 1 until paths.indexOf("/results"))
        // Each results request carries a comma-separated id list. There must be more than one such
        // request, none may have more than ten ids, and together they must cover every result id
        // in the stub data.
        val batches = requestsSince(before).filter { it.startsWith("/results?ids=") }
            .map { it.substringAfter('=').split(',').map(String::toLong) }
        assertTrue(batches.size > 1 && batches.all { it.size <= 10 })
        assertTrue(batches.flatten().containsAll(results.map { it["id"].asLong }))
    }

    @Test
    fun aSecondSyncWithTheSameTimestampChangesNothing() {
        completeOnboarding(Lottery.Florida, Lottery.Powerball)
        val main = AppHost.launch()
        AppHost.waitForSync(main)
        val db = appDatabase()
        // Dumps every row of each table as strings, so two dumps are equal only when the stored
        // data is unchanged.
        fun stored() = listOf("lotteries", "results", "result_balls", "result_prizes", "revisions", "prize_types", "next_jackpots")
            .map { table -> db.query("SELECT * FROM $table", null).use { c ->
                generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList() } }
        val before = stored()
        val timestamp = db.helloDao().get()!!.timestamp!!.time
        val count = server.requests().size

        main.findViewById<View>(R.id.updateCheck).performClick()
        AppHost.waitForSync(main)
        // Because the stored hello timestamp is unchanged, the whole second sync must be one hello
        // request that sends that timestamp.
        assertEquals("/hello", requestsSince(count).single().substringBefore('?'))
        assertTrue(requestsSince(count).single().contains("timestamp=$timestamp"))
        assertEquals(before, stored())
        db.close()
    }

    @Test
    fun announcedResultsAmongTheIdsAlwaysFetchedStillEndTheProcessing() {
        completeOnboarding(Lottery.Florida)
        val main = AppHost.launch()
        AppHost.waitForSync(main)
        // ten results that a hello announced and that are still to be fetched, 1 and 2 among them
        val db = appDatabase()
        (1L..10L).forEach { db.resultDao().insert(ResultEntity(Lottery.Florida.id, it, true, null, null, null, null, null, null)) }
        db.close()
        val count = server.requests().size

        main.findViewById<View>(R.id.updateCheck).performClick()
        AppHost.waitUntil { requestsSince(count).any { it.startsWith("/results?ids=") } }
        // The processing flag must return to false once the fetch of those ids has been made.
        AppHost.waitUntil { processing(main).value == false }
    }

    @Test
    fun aResultsRequestThatFailsStillEndsTheProcessing() {
        completeOnboarding(Lottery.Florida)
        val before = server.requests().size
        server.holdResults()
        val main = try {
            AppHost.launch().also {
                // The first results request is still held when the server is stopped, so the
                // request fails, and processing must end anyway.
                AppHost.waitUntil { requestsSince(before).any { it.startsWith("/results?ids=") } }
                server.stop()
            }
        } finally {
            server.releaseResults()
        }
        try {
            AppHost.waitUntil { processing(main).value == false }
        } finally {
            server.restart()
        }
    }

    @Test
    fun aLotteryTheServerAddsIsAddedAndAnnounced() {
        val added = Lottery.PowerballDouble
        // Removed before onboarding, so the first sync stores only Florida. runCatching in the
        // finally stops a failure there from hiding the test's own failure.
        server.removeLottery(added.id)
        try {
            completeOnboarding(Lottery.Florida)
            val main = AppHost.launch()
            AppHost.waitForSync(main)
            val db = appDatabase()
            assertNull(db.lotteryDao().getById(added.id))

            server.addLottery(added.id)
            main.findViewById<View>(R.id.updateCheck).performClick()
            AppHost.waitUntil(30000) { ShadowToast.getTextOfLatestToast() == "${added.localisedName()} lottery added" }
            AppHost.waitForSync(main)
            // The new lottery is stored after Florida and is also added to the selected lotteries.
            assertEquals(listOf(Lottery.Florida.id, added.id), db.lotteryDao().getAll().map { it.id })
            assertTrue(added in AppPreferences.selectedLotteries)
            db.close()
        } finally {
            runCatching { server.addLottery(added.id) }
        }
    }

    @Test
    fun anAppOlderThanTheServersMinimumVersionGetsTheUpdateDialog() {
        val minimum = json("settings.json").asJsonObject["minimumVersion"].asString
        // With a minimum far above the app's version, the app stops before the config step, so no
        // config request may appear.
        server.setMinimumVersion("99.0")
        try {
            completeOnboarding(Lottery.Florida)
            val before = server.requests().size
            val main = AppHost.launch()
            AppHost.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(main.getString(R.string.updateNeeded_title), shadowOf(dialog).title)
            assertFalse(requestsSince(before).any { it.startsWith("/config") })
            // dismissing it ends the app's process
            dialog.setOnDismissListener(null)
            // The dismiss listener was cleared just before, so this closes the dialog without
            // ending the test run.
            dialog.dismiss()
        } finally {
            server.setMinimumVersion(minimum)
        }
    }

    @Test
    fun aServerThatIsDownEndsTheSyncWithErrorAndTheAppKeepsRunning() {
        completeOnboarding(Lottery.Florida)
        server.stop()
        // The server stays down for the whole first sync. It is restarted before any assertion, so
        // the later refresh can reach it.
        val main = try {
            (AppHost.launch() as MainActivity).also { AppHost.waitForSync(it) }
        } finally {
            server.restart()
        }
        // the strip stays, telling of the failure
        val strip = { main.supportFragmentManager.findFragmentById(R.id.fetchDataContainer)!!.requireView() }
        assertEquals(View.VISIBLE, strip().visibility)
        assertEquals(main.getString(R.string.fetchData_error), main.findViewById<TextView>(R.id.fetchStatus).text.toString())
        assertFalse(main.isFinishing)
        // Home still shows the no-result text, since nothing could be fetched.
        assertTrue(main.getString(R.string.screens_mainResults_noResultYet) in AppHost.screenText(main.window.decorView))

        // Pull to refresh runs a second sync against the restarted server. That sync must hide the
        // strip and show Florida's latest result.
        main.pullToRefresh()
        AppHost.waitForSync(main)
        assertEquals(View.GONE, strip().visibility)
        assertTrue(homeShows(main, Lottery.Florida))
    }
}
