/*
 * Checks a checker ticket against the draw results of one lottery, newest draw first, and builds a
 * ResultCheckItem for each draw with the ticket's matched balls, any raffle counts and a prize
 * text. loadTicket starts a coroutine that runs loadData. loadData keeps only the results of that
 * lottery, sorts them, and launches a second coroutine. That coroutine passes each draw through
 * getBalls, the prize lookups in lotteryRepository and the raffle child results. When every draw
 * has been processed, it posts isDisabled and then model, so observers receive the whole list at
 * once.
 */
package uk.co.solrinex.multiapp.ui.checker.detail

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.ResultCheckItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.util.getCorrespondingPrize
import uk.co.solrinex.multiapp.util.getFloridaMatchConfig
import uk.co.solrinex.multiapp.util.getPrizeDisplay
import uk.co.solrinex.multiapp.util.getPrizeMatchConfig
import uk.co.solrinex.multiapp.util.toPrizeItem

class CheckerDetailViewModel @Inject constructor(
    private val helloRepository: HelloRepository,
    private val lotteryRepository: LotteryRepository,
    private val ticketRepository: TicketRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Holds the last Model posted by loadData. Its result list is empty when no result belongs to
     * the lottery.
     */
    val model = MutableLiveData<Model>()
    /**
     * Taken from helloRepository on each load and posted just before model.
     */
    val isDisabled = MutableLiveData<Boolean>()

    /**
     * loadData launches its own coroutine, so this outer launch only covers the filtering and
     * sorting.
     */
    fun loadTicket(
        ticket: UserTicketItem.Checker,
        lottery: Lottery,
        results: List<ResultWithBalls>
    ) {
        viewModelScope.launch {
        Log.d("Deta", "${lottery.name}, ${results.size}")

            loadData(ticket, lottery, results)
        }

    }

    private fun loadData(
        ticket: UserTicketItem.Checker,
        lottery: Lottery,
        resultList: List<ResultWithBalls>
    ) {
        Log.d("Deta", "Filtered ${resultList.size}")
        // Only results whose lotteryId equals the lottery's id are kept. Sorting by resultDate
        // descending then puts the newest draw first, and the ResultCheckItem list keeps that
        // order.
        val filteredResults = arrayListOf<ResultWithBalls>()
        resultList.forEach { result ->
            Log.d("Deta", "${result.result.lotteryId}, ${lottery.id}")
            if (result.result.lotteryId == lottery.id) {
                filteredResults.add(result)
            }
        }
        val sortedResults = filteredResults.sortedByDescending { it.result.resultDate }
        Log.d("Deta", "Filtered $sortedResults")
        viewModelScope.launch {

        val results = arrayListOf<ResultCheckItem>()
        sortedResults.forEach loop@{ result ->
            val date = result.result.resultDate
            // A missing revision is treated as 0 for every prize and child lookup made for this
            // draw.
            val revisionId = result.result.revisionId ?: 0L
            val ballArray = getBalls(ticket, result, lottery)
            // Set to -1 when the lottery has no multiplier ball set, so hasMultiplier is false
            // unless a ticket ball carries id -1.
            val multiplierBallId = lottery.ballSets.firstOrNull { it.isMultiplier }?.id ?: -1
            val hasMultiplier = ticket.balls.any { it.ballId == multiplierBallId }
            val prizeMatchConfig = getPrizeMatchConfig(ballArray, lottery, hasMultiplier)
            // Prizes are fetched only when a match config exists; otherwise an empty list goes to
            // getCorrespondingPrize.
            val prizes = if (prizeMatchConfig != null) {
                val prizeResults = lotteryRepository.getPrizes(result.result.resultId, AppPreferences.selectedCountry.id, revisionId)
                toPrizeItem(prizeResults.ifEmpty {
                    //  Fall back to the prizes of country 1
                    lotteryRepository.getPrizes(result.result.resultId, 1, revisionId)
                })
            } else listOf()

            // Raffles
            val hasRaffles = lottery.raffles.isNotEmpty()
            // These defaults stay in place for lotteries without raffles: no matches, no draws and
            // an empty name.
            var raffleName = ""
            var matchedRaffles = 0
            var numberOfDraws = 0

            if (hasRaffles) {
                val childResults =
                    lotteryRepository.getChildrenFromResult(result.result.resultId, revisionId, lottery.raffles)
                // Duplicate child rows are counted once. numberOfDraws counts these distinct
                // raffles, and raffleName ends with the name of the last one processed.
                childResults.distinct().forEach { childResult ->
                    numberOfDraws+=1
                    // Expects exactly one entry in LotteryList.raffles with the child's lotteryId,
                    // since single throws on zero or several.
                    val raffleLottery = LotteryList.raffles.single { it.id == childResult.result.lotteryId }
                    val childBalls = getBalls(ticket, childResult, raffleLottery)
                    val childRevisionId = childResult.result.revisionId ?: 0L
                    val childPrizeResults = lotteryRepository.getPrizes(childResult.result.resultId, AppPreferences.selectedCountry.id, childRevisionId)
                    val childPrizes = toPrizeItem(childPrizeResults.ifEmpty {
                        //  Fall back to the prizes of country 1
                        lotteryRepository.getPrizes(childResult.result.resultId, 1, childRevisionId)
                    })
                    // Raffle draws are checked with no multiplier flag, no multiplier value and
                    // the parent lottery's exclusion ids.
                    val config = getPrizeMatchConfig(childBalls, raffleLottery, false)
                    val raffleCheck = getCorrespondingPrize(
                        config,
                        childPrizes,
                        false,
                        null,
                        lottery.multiplicationExclusionIds
                    )
                    // A raffle counts as matched when any prize corresponds to its match config.
                    if (raffleCheck != null) {
                        matchedRaffles += 1
                    }
                    raffleName = raffleLottery.localisedName()
                }
            }

            // The third argument is true when the ticket holds a multiplier-set ball whose value
            // parses to an Int. The draw's multiplier value is passed only for lotteries that
            // multiply manually.
            var matchedPrize = getCorrespondingPrize(
                prizeMatchConfig,
                prizes,
                ticket.balls.firstOrNull { it.ballId == multiplierBallId }?.value?.toInt() != null,
                if (lottery.multiplyManually) result.balls?.firstOrNull { it.ballId == multiplierBallId }?.value?.toInt() else null,
                lottery.multiplicationExclusionIds
            )

            // Florida lotteries take the prize from a match config that depends on the revision
            if ((lottery.id == Lottery.Florida.id )|| ((lottery.id == Lottery.FloridaDouble.id) && (matchedPrize == null))) {
                // Florida always recomputes the prize, while FloridaDouble recomputes only when
                // the first lookup found none. The factor is the ticket's ball with id 184, or 2
                // when there is none, and revision 10 forces 0. For example, a ticket without ball
                // 184 uses factor 2 on revision 3 and factor 0 on revision 10.
                var factor = ticket.balls.firstOrNull { it.ballId == 184 }?.value?.toInt() ?: 2
                if ((result.result.revisionId?.toInt() ?: 0) == 10) {
                    factor = 0
                }
                matchedPrize = getCorrespondingPrize(
                    getFloridaMatchConfig(ballArray, lottery,  factor),
                    prizes,
                    false,
                    null,
                    lottery.multiplicationExclusionIds
                )
            }
            var amount = ""

            if (matchedPrize != null) {
                    // For Hotpicks, the amount is cleared unless every ticket ball matched: 5
                    // ticket balls with 4 matches gives "". A specificPrize replaces any computed
                    // text.
                    amount = getPrizeDisplay(lottery.id, matchedPrize.id, matchedPrize.amount, matchedPrize.currency, lottery.useDecimalPlaces)
                    if (lottery.isHotpicks && ticket.balls.size != ballArray.count { it.match }) amount = ""
                    if (matchedPrize.specificPrize != null) amount = matchedPrize.specificPrize!!
            }
                // When a match config existed but no amount text was produced, non-Hotpicks draws
                // show "Win". Hotpicks draws stay empty.
                if (amount == "" && prizeMatchConfig != null && !lottery.isHotpicks) {
                    amount = "Win"
                }


            results.add(
                ResultCheckItem(
                    result.result.resultId,
                    lottery,
                    date,
                    result.result.drawNumber,
                    ballArray,
                    amount,
                    matchedRaffles,
                    raffleName,
                    numberOfDraws
                )
            )
        }
            // postValue is used because this code runs inside a coroutine; isDisabled is posted
            // before model.
            isDisabled.postValue(helloRepository.isDisabled())
            model.postValue(
                Model(ticket, results)
            )
        }


        }

    /**
     * Balls are sorted by numeric value and then by the index of their ball set in the lottery.
     * Because the second sort is stable, balls end up grouped by set in lottery order and
     * ascending within each set. Non-numeric values sort first within a set, and balls from sets
     * the lottery lacks get index -1 and lead the list. A result with null balls gives an empty
     * list.
     */
    private fun getBalls(ticket: UserTicketItem.Checker, result: ResultWithBalls, lottery: Lottery): ArrayList<BallItem.Match> {
        val sortedBalls = result.balls?.sortedBy { it.value?.toIntOrNull() }
            ?.sortedWith(compareBy { ball -> lottery.ballSets.indexOfFirst { it.id == ball.ballId } }) ?: emptyList()
        val ballArray = arrayListOf<BallItem.Match>()
        sortedBalls.map {
            //  Reset by default
            var matched = false
            val multiplierBallId = lottery.ballSets.firstOrNull { it.isMultiplier }?.id ?: -1

            // A drawn ball matches a ticket ball with the same value and set. It can also match as
            // a bonus ball when the lottery has a bonus, the drawn ball is in the bonus set, and
            // the ticket ball is in set 1 or in that same set.
            ticket.balls.forEach { ticketBall ->
                val match = ticketBall.value == it.value && ticketBall.ballId == it.ballId
                val bonusBallMatch =
                    (ticketBall.value == it.value
                            && lottery.hasBonus
                            && lottery.bonusBallID() == it.ballId
                            && (ticketBall.ballId == 1 || ticketBall.ballId == it.ballId))
                Log.d("BonusCheck", "${ticketBall.value == it.value}, ${lottery.hasBonus}, ${lottery.bonusBallID()}, ${it.ballId}, ${(ticketBall.ballId == 1)}, ${(ticketBall.ballId == it.ballId)}" )
                if (match || bonusBallMatch) {
                    matched = true
                }

                // Check that if we have a multiplier ball, that this doesn't confuse the balls
                if (ticketBall.ballId == it.ballId && it.ballId == multiplierBallId) {
                    matched = false
                }
            }
            ballArray.add(BallItem.Match(matched, false, it.value, it.ballId, lottery))

        }
        return ballArray
    }


    fun loadQuickCheck(
        lottery: Lottery,
        results: List<ResultWithBalls>
    ) {

    }


    /**
     * Pairs the checked ticket with one ResultCheckItem per kept draw, newest first.
     */
    data class Model(
        val userTicketItem: UserTicketItem.Checker,
        val results: List<ResultCheckItem>
    )
  }
