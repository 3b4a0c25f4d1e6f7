package uk.co.solrinex.multiapp.ui.checker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository
import uk.co.solrinex.multiapp.ui.checker.ballselection.BallSelectionViewModel
import uk.co.solrinex.multiapp.util.isMainBallId

/**
 * Shared by the checker screens of one activity (MainActivity builds it with the repositories):
 * the ball-selection configs of the selected lotteries, the ticket being edited, and the ticket
 * being checked with the stored results of its lottery.
 */
class SharedViewModel(
    private val lotteryRepository: LotteryRepository,
    private val ticketRepository: TicketRepository
) : ViewModel() {

    val ticket = MutableLiveData<UserTicketItem?>()
    val sharedResults = MutableLiveData<List<ResultWithBalls>>()
    val config = MutableLiveData<List<BallSelectionViewModel.SelectionConfig>>()

    /** The ticket the ball selection opens for editing; cleared when it is saved. */
    var editTicket: UserTicketItem.Checker? = null

    /**
     * Builds a fresh config (no ball picked, every draw day on) for each selected lottery shown in
     * the checker, from the newest revision of its balls, rows in the lottery's ball-set order.
     */
    fun loadData() {
        viewModelScope.launch {
            val lotteries = lotteryRepository.getAllIncluded().mapNotNull { entity ->
                AppPreferences.selectedLotteries.firstOrNull { it.id == entity.id }
            }.filter { it.showInChecker }
            val balls = lotteryRepository.getBalls(lotteries.map { it.id }).sortedByDescending { it.startDate }
            config.value = lotteries.mapNotNull { lottery ->
                val revisionId = balls.firstOrNull { it.lotteryId == lottery.id }?.revisionId ?: return@mapNotNull null
                val rows = balls.filter { it.lotteryId == lottery.id && it.revisionId == revisionId }
                    .distinctBy { it.ballId }
                    .sortedBy { ball -> lottery.ballSets.indexOfFirst { it.id == ball.ballId } }
                val (main, special) = rows.partition { it.ballId.isMainBallId(lottery) }
                BallSelectionViewModel.SelectionConfig(
                    lottery,
                    main.sumOf { it.quantity },
                    special.sumOf { it.quantity },
                    rows,
                    main.flatMap { it.userTicketBallItems },
                    special.flatMap { it.userTicketBallItems },
                    ArrayList(lottery.drawDays)
                )
            }
        }
    }

    /**
     * Makes a ticket the one to check and loads the stored results of its lottery: the saved
     * ticket for an id, the quick-check ticket without one, else a ticket of the given picks.
     */
    suspend fun selectTicket(ticketId: Long?, name: String, balls: List<BallItem.UserTicket>, days: List<Int>) {
        val selected = (if (ticketId != null) ticketRepository.getCheckerTicket(ticketId)
        else ticketRepository.quickCheckTicket.value)
            ?: toChecker(ticketId ?: -1, name.ifEmpty { null }, balls, days)
        ticket.value = selected
        sharedResults.value = lotteryRepository.getPartialDrawHistory(listOf(selected.lotteryId))
    }

    /** After a save, the shared ticket becomes the stored one. */
    suspend fun updateTicket(ticketId: Long, name: String?, balls: List<BallItem.UserTicket>, days: List<Int>) {
        ticket.value = ticketRepository.getCheckerTicket(ticketId) ?: toChecker(ticketId, name, balls, days)
    }

    private fun toChecker(id: Long, name: String?, balls: List<BallItem.UserTicket>, days: List<Int>) =
        UserTicketItem.Checker(
            id, name, ArrayList(balls.map { BallItem.Match(false, false, it.value, it.ballId, it.lottery) }),
            "", false, balls.firstOrNull()?.lottery?.id ?: -1, false, days, false, "", 0, 0
        )
}
