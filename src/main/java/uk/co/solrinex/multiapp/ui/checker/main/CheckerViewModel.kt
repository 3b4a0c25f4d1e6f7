/*
 * Gives the checker screen its repositories and two result streams taken directly from
 * LotteryRepository, and deletes tickets in its own scope.
 */
package uk.co.solrinex.multiapp.ui.checker.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

import kotlinx.coroutines.launch

import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository

class CheckerViewModel @Inject constructor(
        val lotteryRepository: LotteryRepository,
        val ticketRepository: TicketRepository,
        val helloRepository: HelloRepository
) : ViewModel() {

    val processingResults: BehaviorSubject<Boolean> = lotteryRepository.processingResults
    val updates: PublishSubject<Boolean> = lotteryRepository.resultUpdates

    /**
     * The caller is not told when the delete ends. Note that the repository takes the generated
     * flag first.
     */
    fun deleteUserTicket(ticketId: Long, isGenerated: Boolean) {
        viewModelScope.launch {
            ticketRepository.deleteUserTicket(isGenerated, ticketId)
        }
    }

}
