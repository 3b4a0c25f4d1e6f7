/*
 * Loads the history in viewModelScope and posts it as ResultItem objects, each paired with the
 * same lottery.
 */
package uk.co.solrinex.multiapp.ui.draw.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.model.items.ResultItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository

/**
 * Past draws of one lottery, newest first (the order of the draw history query).
 */
class DrawHistoryViewModel @Inject constructor(
    private val lotteryRepository: LotteryRepository,
    private val helloRepository: HelloRepository
) : ViewModel() {

    val results: MutableLiveData<List<ResultItem>> = MutableLiveData()

    fun loadData(lottery: Lottery) {
        viewModelScope.launch {
            // postValue delivers to observers on the main thread whatever thread this runs on;
            // each call launches a new load, and the last one to post is what observers keep.
            results.postValue(lotteryRepository.getDrawHistory(lottery.id).map { ResultItem(lottery, it) })
        }
    }
}
