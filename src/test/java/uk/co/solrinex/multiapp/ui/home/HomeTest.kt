/*
 * Checks Home after a synced launch: the order and text of its rows, their logos, the banners it
 * loads, the ticking last-updated line and both ways to re-sync. Rows are read as a flat list of
 * texts, and values are found by offset from a known item such as a draw date. The last test
 * builds row holders by hand on a bare activity and binds each one twice, to check that a reused
 * holder keeps nothing of its previous item.
 */
package uk.co.solrinex.multiapp.ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.adPage
import uk.co.solrinex.multiapp.ui.currentScreen
import uk.co.solrinex.multiapp.ui.drawDay
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel.FetchDataStatus
import uk.co.solrinex.multiapp.ui.home.viewholders.BannerAdViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.LatestResultViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.MessageViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.PlaceholderViewHolderProvider
import uk.co.solrinex.multiapp.ui.launchSynced
import uk.co.solrinex.multiapp.ui.listText
import uk.co.solrinex.multiapp.ui.loadedPages
import uk.co.solrinex.multiapp.ui.pullToRefresh
import uk.co.solrinex.multiapp.util.inflate

/** Home after the first sync: the latest result of each selected lottery, its banners and its re-syncs. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeListsTheLatestResultOfEachLotteryAndAPlaceholderForOneWithout() {
        // CashPop is removed from the server before the sync, so it has no result and gets a
        // placeholder row. The finally block adds it back.
        AppHost.server.removeLottery(Lottery.CashPop.id)
        try {
            val main = launchSynced(Lottery.Florida, Lottery.FloridaFantasy5, Lottery.CashPop)
            val list = main.findViewById<RecyclerView>(R.id.homeRecycler)
            val lotto = drawDay("2024-06-02T03:15:00Z")
            // Florida and Fantasy 5 share this draw date, so the date appears twice once both
            // results are shown.
            waitUntil { listText(list).count { it == lotto } == 2 }
            AppHost.show("Home", main)
            val text = listText(list)
            val florida = text.indexOf(lotto)
            // After Florida's date come its seven numbers and the countdown label. Next come the
            // countdown as days, hours, minutes and seconds, and then the next jackpot.
            assertEquals(listOf("4", "6", "16", "28", "36", "37", "2", "Next draw in"), text.subList(florida + 1, florida + 9))
            assertTrue(text[florida + 9].matches(Regex("\\dd \\d\\dh \\d\\dm \\d\\ds")))
            assertEquals("Next jackpot: \$3,000,000", text[florida + 10])
            // Searches again only after Florida's date, then adds the offset back, to find where
            // the second result sits in the full list.
            val fantasy = text.subList(florida + 1, text.size).indexOf(lotto) + florida + 1
            assertEquals(listOf("20", "22", "29", "32", "34"), text.subList(fantasy + 1, fantasy + 6))
            assertTrue(text.contains(main.getString(R.string.screens_mainResults_noResultYet)))
            assertTrue(text.contains("Results are checked against the official draws"))

            // the rows shown now, not those still fading out after the results replaced them
            val holders = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                .filter { it.adapterPosition != RecyclerView.NO_POSITION }
            assertEquals(listOf(Lottery.Florida, Lottery.FloridaFantasy5),
                holders.filterIsInstance<LatestResultViewHolderProvider>().map { it.resultModel!!.lottery })
            assertEquals(listOf(Lottery.Florida.getLogo(), Lottery.FloridaFantasy5.getLogo()),
                holders.filterIsInstance<LatestResultViewHolderProvider>().map { logo(it.containerView.findViewById(R.id.logo)) })
            assertEquals(listOf(Lottery.CashPop.getLogo()),
                holders.filterIsInstance<PlaceholderViewHolderProvider>().map { logo(it.containerView.findViewById(R.id.brandIcon)) })
            // the banners: p1 at the top, p2 after the first result
            assertEquals(listOf(adPage("p1"), adPage("p2")), loadedPages(list))
        } finally {
            AppHost.server.addLottery(Lottery.CashPop.id)
        }
    }

    /**
     * Logos are compared by the resource id that each drawable was created from.
     */
    private fun logo(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun lastUpdatedTicksAndItsButtonAndPullToRefreshResync() {
        val main = launchSynced(Lottery.Florida, Lottery.MegaMillions)
        val home = main.currentScreen() as HomeFragment
        val list = main.findViewById<RecyclerView>(R.id.homeRecycler)
        // The item that follows the last-updated label.
        val lastUpdated = { listText(list).let { it.getOrNull(it.indexOf(main.getString(R.string.screens_mainResults_lastUpdated)) + 1) } }
        // Waits for the relative "ago" form, then for a different value, which shows the line
        // keeps updating while Home stays open.
        waitUntil { lastUpdated()?.endsWith("ago") == true }
        val first = lastUpdated()
        waitUntil(5000) { lastUpdated() != first }

        // Synchronized because the subscription adds to the list while the test thread reads it.
        val statuses = Collections.synchronizedList(ArrayList<FetchDataStatus>())
        home.vm.fetchDataStatus.subscribe { statuses.add(it) }
        list.findViewById<View>(R.id.updateCheck).performClick()
        waitUntil { FetchDataStatus.COMPLETE in statuses }
        // Once INITIATED entries are skipped, a sync started by the button must begin by fetching
        // hello.
        assertEquals(FetchDataStatus.FETCHING_HELLO, statuses.first { it != FetchDataStatus.INITIATED })

        // Cleared so the next check sees only the pull-to-refresh sync.
        statuses.clear()
        val swipe = main.pullToRefresh()
        waitUntil { FetchDataStatus.COMPLETE in statuses }
        assertEquals(FetchDataStatus.FETCHING_HELLO, statuses.first { it != FetchDataStatus.INITIATED })
        // The refresh spinner must stop after the sync completes.
        waitUntil { !swipe.isRefreshing }
    }

    @Test
    fun aRecycledRowShowsItsNewItemAlone() {
        AppPreferences.showPrivacy = false
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        // a message without a link, shown where one with a link was, opens nothing
        val message = MessageViewHolderProvider(parent.inflate(R.layout.item_message))
        message.bind(HomeAdapterItem.MessageItem("Results are checked", "https://www.example.org/results"))
        message.bind(HomeAdapterItem.MessageItem("No link", ""))
        message.containerView.findViewById<View>(R.id.tvMessage).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // a web banner, shown where an AdMob one was, shows its page at the row's own size
        val banner = BannerAdViewHolderProvider(activity, parent.inflate(R.layout.item_banner_ad), "p2")
        val row = banner.containerView.findViewById<View>(R.id.bannerAdView)
        // The row height from the layout, kept to compare with after the second bind.
        val height = row.layoutParams.height
        banner.bind(HomeAdapterItem.BannerAdItem(2, "admob", "admob"))
        // Binding the other banner kind must change the row to a non-zero height different from
        // the layout's.
        waitUntil { row.layoutParams.height != 0 && row.layoutParams.height != height }
        banner.cleanup()
        banner.bind(HomeAdapterItem.BannerAdItem(1, "https://ads.example.org/p1", "https://ads.example.org/page"))
        // The web banner must load only its page address, not the other address it was given, and
        // must put the row back to the layout's height.
        assertEquals(listOf(listOf("https://ads.example.org/page"), height), listOf(loadedPages(row), row.layoutParams.height))
    }
}
