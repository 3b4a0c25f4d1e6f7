/*
 * Builds the notifications list from two sources. The first is the included lottery entities from
 * the database, in the order the repository returns them, matched against the lotteries kept in
 * preferences. The second is the stored notifications for those ids, counted per lottery. The
 * result is posted on lotteries.
 */
package uk.co.solrinex.multiapp.ui.notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.NotificationRepository

/** The selected lotteries in the user's order, each with the number of its alerts that are on. */
class NotificationsViewModel @Inject constructor(
    private val notificationRepository: NotificationRepository,
    private val lotteryRepository: LotteryRepository
) : ViewModel() {

    val lotteries = MutableLiveData<List<LotteryAlerts>>()

    fun loadData() {
        viewModelScope.launch {
            // An entity is dropped when preferences hold no lottery with its id, and also when
            // they hold more than one.
            val selected = lotteryRepository.getAllIncluded().mapNotNull { ent ->
                AppPreferences.selectedLotteries.singleOrNull { ent.id == it.id }
            }
            val alerts = notificationRepository.getNotifications(selected.map { it.id })
            // A lottery with no stored notifications gets a count of 0.
            lotteries.value = selected.map { lottery ->
                LotteryAlerts(lottery, alerts.count { it.lotteryId == lottery.id })
            }
        }
    }

    data class LotteryAlerts(val lottery: Lottery, val alerts: Int)
}
