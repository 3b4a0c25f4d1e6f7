/*
 * Holds a lottery's generated tickets for the history screen and runs loads, deletes and saves
 * against TicketRepository. All three calls go through one mutex, so their coroutines never
 * overlap. loadData is the only call that posts to items, so after a delete or save the caller
 * reloads to see the change.
 */
package uk.co.solrinex.multiapp.ui.numbergenerator.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.repositories.TicketRepository

class NumberGeneratorHistoryViewModel @Inject constructor(
    private val ticketRepository: TicketRepository
) : ViewModel() {

    val items: MutableLiveData<List<UserTicketItem.Generated>> = MutableLiveData()

    /**
     * The calls run one after another in the order they are made, so a reload that follows a save
     * reads the saved ticket.
     */
    private val work = Mutex()

    fun loadData(lotteryId: Long) {
        viewModelScope.launch {
            work.withLock { items.value = ticketRepository.getGeneratedTickets(lotteryId) }
        }
    }

    fun deleteAll(lotteryId: Long) {
        viewModelScope.launch {
            // Removes the tickets but leaves items as they were until the next loadData.
            work.withLock { ticketRepository.deleteGeneratedTickets(lotteryId) }
        }
    }

    fun saveGeneratedTicket(id: Long, name: String) {
        viewModelScope.launch {
            work.withLock { ticketRepository.saveGeneratedTicket(id, name) }
        }
    }
}
