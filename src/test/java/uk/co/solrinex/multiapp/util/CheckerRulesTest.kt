/*
 * Checks the util functions behind the checker and result screens against the app's own Lottery
 * definitions. These cover finding a prize tier from matched balls, choosing and multiplying the
 * prize, prize text and ball row layout. They also cover result ball ordering, checker paging and
 * Version comparison. The private helpers build BallItem, PrizeItem and ResultItem values
 * directly, so most tests need no database. Only the paging test seeds lotteries, draws and
 * tickets through appDatabase and the injected CheckerFragment view model before it reads pages.
 */
package uk.co.solrinex.multiapp.util

import androidx.paging.PagingConfig
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import java.util.Calendar.SATURDAY
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.solrinex.host.AppHost.app
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.LotteryEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.LotteryCheckerItem
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.items.ResultItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.PrizeMatchConfig
import uk.co.solrinex.multiapp.ui.checker.main.CheckerFragment

/** The rules the checker and the result screens rest on, with the lotteries as the app defines them. */
@RunWith(RobolectricTestRunner::class)
class CheckerRulesTest {

    /** A result's balls checked against a ticket: [main] main numbers, [matched] of them matched, then [special] sets. */
    private fun balls(lottery: Lottery, main: Int, matched: Int, vararg special: Pair<Int, Boolean>) =
        List(main) { BallItem.Match(match = it < matched, value = "${it + 1}", ballId = 1, lottery = lottery) } +
            special.map { (set, match) -> BallItem.Match(match = match, value = "1", ballId = set, lottery = lottery) }

    /**
     * The given id is the prize id that getCorrespondingPrize matches against a config's first
     * value; every other constructor value is the same for each prize.
     */
    private fun prize(id: Int, amount: Double) = PrizeItem("Prize $id", id, false, "$", 1.0, amount, amount, id, false, false)

    /**
     * Wraps a ResultEntity with the given date, which may be null, and the given ball rows in a
     * ResultItem.
     */
    private fun result(lottery: Lottery, date: Date?, vararg balls: ResultBallEntity) = ResultItem(lottery, ResultWithBalls().apply {
        result = ResultEntity(lottery.id, 1, true, date, 1, 1, null, null, null)
        this.balls = balls.toList()
    })

    @Test
    fun matchConfigsFindTheTierOfTheMatchedBalls() {
        val powerball = Lottery.Powerball
        // Five of five main numbers plus set 3 gives tier 1; the unmatched set-184 ball doesn't
        // change it.
        assertEquals(1, getPrizeMatchConfig(balls(powerball, 5, 5, 3 to true, 184 to false), powerball, false)?.prizeId)
        // The same five without set 3 give tier 2 when the third argument is true.
        assertEquals(2, getPrizeMatchConfig(balls(powerball, 5, 5, 3 to false), powerball, true)?.prizeId)
        // No main numbers but set 3 still gives tier 9.
        assertEquals(9, getPrizeMatchConfig(balls(powerball, 5, 0, 3 to true), powerball, false)?.prizeId)
        // Two main numbers without set 3 reach no tier, so the result is null.
        assertNull(getPrizeMatchConfig(balls(powerball, 5, 2, 3 to false), powerball, false))
        // Pick 3: all digits, or all but one and the Fireball
        val pick3 = Lottery.FloridaPick3Evening
        assertEquals(1, getPrizeMatchConfig(balls(pick3, 3, 3, 3 to false), pick3, false)?.prizeId)
        assertEquals(2, getPrizeMatchConfig(balls(pick3, 3, 2, 3 to true), pick3, false)?.prizeId)
        val fantasy5 = Lottery.FloridaFantasy5
        // The whole config is compared, so the prize id 4, the text and both counts 2 and 0 must
        // all agree.
        assertEquals(PrizeMatchConfig(4, "Free Ticket", 2, 0), getPrizeMatchConfig(balls(fantasy5, 5, 2), fantasy5, false))
        // Florida Lotto's tier follows the ticket's XTRA (1), none (2) or the old revision (0)
        val florida = Lottery.Florida
        // Six main numbers with five matched: argument 1 gives tier 5, while 2 and 0 both give
        // tier 2.
        assertEquals(listOf(5, 2, 2), listOf(1, 2, 0).map { getFloridaMatchConfig(balls(florida, 6, 5, 184 to false), florida, it)?.prizeId })
        // Two matched with argument 1 still reach tier 600. Below, one matched with argument 2
        // reaches nothing.
        assertEquals(600, getFloridaMatchConfig(balls(florida, 6, 2), florida, 1)?.prizeId)
        assertNull(getFloridaMatchConfig(balls(florida, 6, 1), florida, 2))
    }

    @Test
    fun theCorrespondingPrizeIsMultipliedUnlessExcluded() {
        // A fresh list for each call, so every assertion starts from the base amounts whatever an
        // earlier call did to the items.
        fun prizes() = listOf(prize(1, 2e7), prize(2, 1e6), prize(4, 50.0))
        val fourNumbers = PrizeMatchConfig(4, null, 4, 0)
        // Tier 4 at 50.0, with the flag true and multiplier 3, gives 50 × 3 = 150.0.
        assertEquals(150.0, getCorrespondingPrize(fourNumbers, prizes(), true, 3, listOf(1))!!.amount, 0.0)
        // Tier 1 is in the excluded list [1], so its 2e7 stays as it is.
        assertEquals(2e7, getCorrespondingPrize(PrizeMatchConfig(1, null, 5, 1), prizes(), true, 3, listOf(1))!!.amount, 0.0)
        // With the flag false nothing is multiplied, so the amount stays 50.0.
        assertEquals(50.0, getCorrespondingPrize(fourNumbers, prizes(), false, 3, listOf(1))!!.amount, 0.0)
        // The config's text is carried onto the prize as specificPrize.
        assertEquals("Free Ticket", getCorrespondingPrize(PrizeMatchConfig(4, "Free Ticket", 2, 0), prizes(), false, null, emptyList())!!.specificPrize)
        assertNull(getCorrespondingPrize(null, prizes(), false, null, emptyList()))
        // Two prizes with id 4 give null rather than either one of them.
        assertNull(getCorrespondingPrize(fourNumbers, prizes() + prize(4, 60.0), false, null, emptyList()))
    }

    @Test
    fun aPrizeShowsItsTiersTextOrItsAmount() {
        // A tier with its own text shows that text whatever the amount, as for tiers 4, 27 and 600
        // here.
        assertEquals("Free Ticket", getPrizeDisplay(Lottery.FloridaFantasy5.id, 4, 0.0, "$", false))
        assertEquals("Free Ticket", getPrizeDisplay(Lottery.Florida.id, 27, 0.0, "$", false))
        assertEquals("Xtra Ticket Wins Free Ticket", getPrizeDisplay(Lottery.Florida.id, 600, 0.0, "$", false))
        // An amount shows with the currency sign and digit grouping and no decimals.
        assertEquals("$1,000,000", getPrizeDisplay(Lottery.Powerball.id, 2, 1e6, "$", false))
        // An amount of -1.0 shows "Win" instead of a number.
        assertEquals("Win", getPrizeDisplay(Lottery.Powerball.id, 9, -1.0, "$", false))
    }

    @Test
    fun ballsAreLaidOutInRowsThatLeaveNoShortLastRow() {
        // Builds count CashPop balls numbered from 1 and returns the size of each laid-out row.
        fun rows(count: Int) = List(count) { BallItem.Result(it + 1, "${it + 1}", 1, Lottery.CashPop) }
            .getRowItems(Lottery.CashPop).map { it.ballRow.size }
        assertEquals(listOf(6), rows(6))
        // Nine balls split 5 + 4, and eleven split 7 + 4, rather than leaving a short last row.
        // Twenty-four fill three rows of 8, and no balls give no rows.
        assertEquals(listOf(5, 4), rows(9))
        assertEquals(listOf(7, 4), rows(11))
        assertEquals(listOf(8, 8, 8), rows(24))
        assertEquals(emptyList<Int>(), rows(0))
    }

    @Test
    fun resultBallsAreOrderedSetBySetAscendingOrAsDrawn() {
        val drawn = listOf(1 to "60", 1 to "5", 1 to "33", 1 to "12", 1 to "41", 3 to "7", 184 to "2", 99 to "1")
        // Each ball's draw order is its index plus 1, so "60" is drawn first.
        val item = result(Lottery.Powerball, Date(0), *drawn.mapIndexed { i, (set, value) -> ResultBallEntity(1, set, value, i + 1) }.toTypedArray())
        // Main values sort as numbers, since "5" comes before "12". Sets 3, 184 and 99 follow as
        // listed, with 184 ahead of 99.
        assertEquals(listOf("5", "12", "33", "41", "60", "7", "2", "1"), item.ballsInSetOrder().map { it.value })
        // Draw order keeps the main numbers as drawn, with "60" first, while the other sets keep
        // the same place.
        assertEquals(listOf("60", "5", "33", "12", "41", "7", "2", "1"), item.ballsInSetOrderSortedByDrawOrder().map { it.value })
        assertTrue(item.ballsSortable)
        // resultDate is the draw date passed through toResultDate(false).
        assertEquals(Date(0).toResultDate(false), item.resultDate)
        // a draw not fetched yet has no date and no balls; a ball without its draw order can't be sorted by it
        val incomplete = result(Lottery.Powerball, null)
        assertEquals("" to emptyList<String>(), incomplete.resultDate to incomplete.ballsInSetOrder().map { it.value })
        // A draw order of 0 makes the item unsortable.
        assertFalse(result(Lottery.CashPop, Date(0), ResultBallEntity(1, 1, "9", 0)).ballsSortable)
    }

    @Test
    fun checkerPagesRunThroughEveryLotteryAndRefreshAtTheAnchorsPage() = runBlocking {
        val selection = listOf(Lottery.Florida, Lottery.Powerball, Lottery.FloridaFantasy5)
        AppPreferences.selectedLotteries = selection
        val db = appDatabase()
        // Rows are stored with order 0, 1, 2, the same order as the saved selection.
        selection.forEachIndexed { order, lottery -> db.lotteryDao().insert(LotteryEntity(lottery.id, order, true, 0, null, 0, true)) }
        // Injecting a fragment gives the view model, and so the repositories, as the app wires
        // them.
        val vm = CheckerFragment().also { app.appComponent.inject(it) }.vm
        // Powerball and Fantasy 5 have a draw and a ticket, Florida Lotto, the first, neither
        listOf(Lottery.Powerball, Lottery.FloridaFantasy5).forEach {
            db.resultDao().insert(ResultEntity(it.id, it.id, true, Date(), 1, 1, null, null, null))
            vm.ticketRepository.addTicket(it.id, null, listOf(BallItem.UserTicket("7", 1, it)), false, listOf(SATURDAY))
        }
        // Closed once seeding is done; from here on the paging source reads only through the view
        // model's repositories.
        db.close()
        val source = CheckerPagingSource(vm.lotteryRepository, vm.ticketRepository)
        // A null key sends a Refresh and any other key an Append; a load size of 1 gives one
        // lottery per page.
        suspend fun page(key: Int?) = source.load(if (key == null) LoadParams.Refresh(null, 1, false) else LoadParams.Append(key, 1, false)) as LoadResult.Page<Int, LotteryCheckerItem>
        val pages = listOf(page(null), page(1), page(2))
        // Florida, first in the selection, has neither a draw nor a ticket, so its page is empty.
        // Pages 1 and 2 hold Powerball and then Fantasy 5, and nextKey turns null after the third
        // lottery.
        assertEquals(listOf(emptyList(), listOf(Lottery.Powerball.id), listOf(Lottery.FloridaFantasy5.id)), pages.map { page -> page.data.map { it.lottery.id } })
        assertEquals(listOf(1, 2, null), pages.map { it.nextKey })
        // A key past the end of the selection gives an empty page.
        assertEquals(emptyList<LotteryCheckerItem>(), page(4).data)
        // Fantasy 5, the second item, is on the third page
        assertEquals(2, source.getRefreshKey(PagingState(pages, 1, PagingConfig(1), 0)))
    }

    @Test
    fun versionsCompareByTheirNumbers() {
        // Components compare as numbers, so 2 < 10 even though "1.2" sorts after "1.10" as text.
        assertTrue(Version("1.2") < Version("1.10"))
        // The first component decides, since 2 > 1.
        assertTrue(Version("2") > Version("1.9.9"))
        assertEquals(Version("1"), Version("1.0.0"))
        // Trailing zeros are ignored by equality and by hashCode alike, so "1" and "1.0.0" can
        // serve as the same hash key.
        assertEquals(Version("1").hashCode(), Version("1.0.0").hashCode())
        // The dotted number is picked out of the text around it.
        assertEquals("4.1.2", Version.fromAppVersion("dev 4.1.2 (beta)")!!.versionString())
        // A letter joined to the number gives null rather than 4.1.2.
        assertNull(Version.fromAppVersion("v4.1.2"))
        // A trailing dot is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Version("4.1.") }
    }
}
