/*
 * Backs the settings screen. loadData publishes one snapshot of language, lottery count and
 * install reference from AppPreferences into model, so the screen has to call it to see changed
 * preferences. reset wipes local ticket and result data synchronously on the calling thread.
 */
package uk.co.solrinex.multiapp.ui.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository

class SettingsViewModel @Inject constructor(
    private val lotteryRepository: LotteryRepository,
    private val ticketRepository: TicketRepository
) : ViewModel() {

    val model: MutableLiveData<Model> = MutableLiveData()

    fun loadData() {
        // viewModelScope runs on the main dispatcher, where assigning LiveData.value is allowed;
        // the launch is cancelled if the view model is cleared first.
        viewModelScope.launch {
            // lotteriesSelected holds the number of selected lotteries, not the lotteries
            // themselves.
            model.value = Model(
                languageSelected = AppPreferences.selectedLanguage,
                lotteriesSelected = AppPreferences.selectedLotteries.size,
                installReference = AppPreferences.installReference
            )
        }
    }

    /**
     * Deletes the user's tickets and the stored results. It blocks until both are gone, because
     * the caller starts a full sync right after it.
     */
    fun reset() = runBlocking {
        // Tickets are removed before results; runBlocking holds the calling thread until both
        // suspend calls have returned.
        ticketRepository.deleteAll()
        lotteryRepository.deleteResults()
    }

    data class Model(val languageSelected: String, val lotteriesSelected: Int, val installReference: String)
}
