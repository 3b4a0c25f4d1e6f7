/*
 * Pages the lottery checker list, where each page is a slice of the included lotteries in the
 * order getAllIncluded returns them, matched to the user's selected lotteries. Each page becomes
 * one LotteryCheckerItem per lottery on the slice that shows in the checker and appears in the
 * draw history fetched for ticketed lotteries. load keys pages by index and calls loadData, which
 * gets tickets, results and prizes through the two repositories. getOrderedLotteries also stores
 * the ordered list in lotteries, and load reads that stored size afterwards to set nextKey, so
 * loadData must run first.
 */
package uk.co.solrinex.multiapp.util

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.LotteryCheckerItem
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.items.ResultCarouselItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository

class CheckerPagingSource(private val lotteryRepository: LotteryRepository, private val ticketRepository: TicketRepository) : PagingSource<Int, LotteryCheckerItem>() {
    override fun getRefreshKey(state: PagingState<Int, LotteryCheckerItem>): Int? {
        // The key of the page that holds the item at the anchor position.
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Page keys are consecutive indices, so a neighbour's key gives this page's key: a
            // prevKey of 2 or a nextKey of 4 both mean key 3.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }


    /**
     * Holds the latest ordered lottery list, and load reads its size to decide nextKey.
     */
    val lotteries = MutableLiveData<List<Lottery>>()

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LotteryCheckerItem> {
        // A null key is the first load and starts at page 0, and the key times loadSize gives the
        // index of the page's first lottery.
        val currentIndex = params.key ?: 0
        val pageSize = params.loadSize
        val data = loadData(currentIndex, pageSize = pageSize)
        Log.d("lauchedLoad", "${data.size}")
        // Page 0 gets a null prevKey, which stops paging backward. For nextKey, with loadSize 10
        // and 25 lotteries, page 1 gets 2 because 20 is below 25, while page 2 gets null because
        // 30 is not.
        return LoadResult.Page(
                data = data,
                prevKey = when (currentIndex) {
                    0 -> null
                    else -> currentIndex - 1
                },
                nextKey = when ((currentIndex + 1) * pageSize < (lotteries.value?.size ?: 0)) {
                    // Any page but the last asks for the next page, even one whose lotteries have
                    // no tickets.
                    true -> currentIndex + 1
                    else -> null
                }
        )
    }


    private suspend fun loadData(pageIndex: Int, pageSize: Int): List<LotteryCheckerItem> {
        val itemList = mutableListOf<LotteryCheckerItem>()
        val orderedLotteryList = getOrderedLotteries()
        // Page 2 of size 10 covers lotteries 20 up to 30, clipped to the list size.
        val startingIndex = pageIndex * pageSize
        val endingIndex = (startingIndex + pageSize).coerceAtMost(orderedLotteryList.size)
        // A start past the clipped end gives an empty range, so the page after the last is empty.
        // For example, with 5 lotteries, start 20 and end 5 become subList(5, 5).
        val startingIndexBounded = startingIndex.coerceAtMost(endingIndex)
        val pagingLotteryList = orderedLotteryList.subList(startingIndexBounded, endingIndex)


        // Tickets and results are loaded for every checker lottery. pagingLotteryList narrows them to
        // this page.
        val entries = ticketRepository.getCheckerTickets()
        val ticketLotteryIds = entries.map { it.lotteryId }
        // Results come back for every ticketed lottery, and each group is then matched against
        // this page only.
        val resultList = lotteryRepository.getPartialDrawHistory(ticketLotteryIds)


        // Grouping by lottery id gives one item per lottery, with all of its results as carousel
        // entries.
        resultList.groupBy {
            it.result.lotteryId
        }.forEach { results ->
            val lotteryId = results.key
            // This is null when the lottery is off this page, so its results are dropped, and
            // singleOrNull also gives null if the page held the id twice.
            val lottery = pagingLotteryList.singleOrNull { it.id == lotteryId }
            lottery?.let {
                if (lottery.showInChecker.not()) return@forEach
                val tickets = entries.filter { it.lotteryId == lottery.id }.toMutableList()
                val resultItems = results.value.map { result ->
                    val resultId = result.result.resultId
                    // A null revision is queried as 0.
                    val revisionId = result.result.revisionId ?: 0
                    // Fall back to country 1 when the selected country has no prizes
                    var prizes = lotteryRepository.getPrizes(resultId, AppPreferences.selectedCountry.id, revisionId)
                    if (prizes.isEmpty()) prizes = lotteryRepository.getPrizes(resultId, 1, revisionId)

                    var childResults: List<ResultWithBalls> = emptyList()
                    var childPrizes: List<PrizeItem> = emptyList()
                    // Only lotteries with raffles get child results, deduplicated with distinct,
                    // and child prizes, which use the same country fallback as the parent prizes.
                    if (lottery.raffles.isNotEmpty()) {
                        var children = lotteryRepository.getChildrenFromResult(resultId, revisionId, lottery.raffles)
                        children = children.distinct()
                        childResults = children
                        var childPrizeList = lotteryRepository.getPrizes(resultId, AppPreferences.selectedCountry.id, revisionId)
                        if (childPrizeList.isEmpty()) {
                            childPrizeList = lotteryRepository.getPrizes(resultId, 1, revisionId)
                        }
                        childPrizes = childPrizeList.toPrizeItem()
                    }
                    ResultCarouselItem(
                            lottery = lottery,
                            result = result,
                            isFadedOut = false,
                            calendarIconId = lottery.calendarIconId,
                            prizes = prizes.toPrizeItem(),
                            childResults = childResults,
                            childPrizes = childPrizes
                    )
                }

                val entry = LotteryCheckerItem(
                        lottery = lottery,
                        results = resultItems,
                        userTickets = tickets,
                        isFadedOut = false
                )
                itemList.add(entry)
            }
        }

        // groupBy keeps the order in which lottery ids first appear in the results, so items are
        // re-sorted by their index in the ordered list. For example, ids appearing as 7 then 3,
        // with 3 at index 0, end up as 3 then 7.
        val allLotteries = getOrderedLotteries()
        val idToPosition = mutableMapOf<Long, Int>()
        allLotteries.forEachIndexed { index, lottery ->
            idToPosition[lottery.id] = index
        }
        if (itemList.size > 1) {
            itemList.sortBy { idToPosition[it.lottery.id] }
        }
        Log.d("AddedItems", "${itemList}")

        return itemList
    }

    /**
     * The result keeps getAllIncluded order but takes each Lottery from
     * AppPreferences.selectedLotteries, and single throws if an included id has no match there or
     * more than one.
     */
    suspend fun getOrderedLotteries(): List<Lottery> {
        val checkerLotteries = lotteryRepository.getAllIncluded()
        val lotteryList = checkerLotteries.map {
            AppPreferences.selectedLotteries.single { lot ->
                lot.id == it.id
            }
        }
        // load reads this stored value when it computes nextKey.
        lotteries.value = lotteryList
        return lotteries.value ?: emptyList()
    }
}
