/*
 * Holds the ticket being edited on the ball-selection screen and hands ticket writes to
 * TicketRepository. saveTicket and updateTicket run their repository call in viewModelScope and
 * call completion in that same coroutine, so completion runs only after the write returns.
 * setQuickCheckTicket builds an unsaved checker ticket and emits it on the repository's
 * quickCheckTicket.
 */
package uk.co.solrinex.multiapp.ui.checker.ballselection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import javax.inject.Inject
import uk.co.solrinex.multiapp.data.local.db.views.BallWithLottery
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository

class BallSelectionViewModel @Inject constructor(
        private val lotteryRepository: LotteryRepository,
        private val ticketRepository: TicketRepository
) : ViewModel() {

    /**
     * Within this class, only loadTicket sets this value.
     */
    val editTicket = MutableLiveData<UserTicketItem.Checker>()

    fun loadTicket(ticket: UserTicketItem.Checker) {
        // postValue can be called from any thread, and observers get the value on the main thread;
        // if several posts land before delivery, only the last one is seen.
        editTicket.postValue(ticket)
    }

    fun saveTicket(lotteryId: Long, name: String?, balls: List<BallItem.UserTicket>, days: List<Int>, completion: suspend (Long) -> Unit) {
        // Work launched in viewModelScope is cancelled when the ViewModel is cleared, and
        // completion then never runs.
        viewModelScope.launch {
            // addTicket writes off the main thread and returns once it is done, so completion
            // always receives the stored ticket's id.
            val ticketId = ticketRepository.addTicket(lotteryId, name, balls, false, days)
            completion(ticketId)
        }
    }

    fun updateTicket(ticketId: Long, name: String?, balls: List<BallItem.UserTicket>, days: List<Int>, completion: suspend () -> Unit) {
        viewModelScope.launch {
            ticketRepository.updateTicket(ticketId, name, balls, days)
            completion()
        }
    }

    fun setQuickCheckTicket(lottery: Lottery, name: String, balls: List<BallItem.UserTicket>) {
        // Each ball becomes a Match with both flags false and the same value, ball id and lottery,
        // and the ticket gets id -1 and the lottery's draw days instead of an id from addTicket.
        val matchingBalls = mutableListOf<BallItem.Match>()
        balls.forEach {
            matchingBalls.add(BallItem.Match(false, false, it.value, it.ballId, it.lottery))
        }
        ticketRepository.quickCheckTicket.onNext(UserTicketItem.Checker(-1, name, matchingBalls, "", false, lottery.id, false, lottery.drawDays, false, "", 0, 0))
    }

    /**
     * Groups what the selection needs for one lottery; selectedDays is the only var, so the chosen
     * days can be replaced while the other fields stay fixed.
     */
    data class SelectionConfig(
        val lottery: Lottery,
        val mainBallQuantity: Int,
        val specialBallQuantity: Int,
        val ballItems: List<BallWithLottery>,
        val mainBallItems: List<BallItem.UserTicket>,
        val specialBallItems: List<BallItem.UserTicket>?,
        var selectedDays: ArrayList<Int>
    )
}
