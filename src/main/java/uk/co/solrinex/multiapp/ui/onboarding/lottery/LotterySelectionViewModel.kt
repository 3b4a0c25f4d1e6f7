package uk.co.solrinex.multiapp.ui.onboarding.lottery

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.solrinex.BuildConfig
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.LotterySelectionItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository

class LotterySelectionViewModel @Inject constructor(
    helloRepository: HelloRepository,
    private val lotteryRepository: LotteryRepository,
    application: Application
) : ViewModel() {

    /**
     * The saved selection in its saved order, every item selected.
     */
    val selection: MutableLiveData<List<LotterySelectionItem>> = MutableLiveData()

    init {
        viewModelScope.launch {
            selection.value = lotteryRepository.getAllIncluded().mapNotNull { entity ->
                BuildConfig.Lotteries.singleOrNull { it.id == entity.id }
                    ?.let { LotterySelectionItem(entity.order.toLong(), it, true) }
            }
        }
    }

    /**
     * Stores the chosen lotteries with their order (the second of each pair) in preferences and in
     * the database, where every other lottery is deselected. The database work is not cancelled
     * when the screen closes.
     */
    fun saveSelection(selection: List<Pair<Lottery, Long>>) {
        AppPreferences.selectedLotteries = selection.sortedBy { it.second }.map { it.first }
        viewModelScope.launch {
            withContext(NonCancellable) {
                selection.forEach { (lottery, order) ->
                    lotteryRepository.addLottery(lottery)
                    lotteryRepository.updateOrder(lottery.id, order.toInt())
                }
                lotteryRepository.deselectOtherLotteries(selection.map { it.first.id })
            }
        }
    }
}
