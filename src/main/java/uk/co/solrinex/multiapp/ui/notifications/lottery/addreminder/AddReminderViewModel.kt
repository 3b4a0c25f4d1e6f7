package uk.co.solrinex.multiapp.ui.notifications.lottery.addreminder

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.repositories.NotificationRepository

/** Stores and schedules a weekly reminder; reminderAdded gets the new id once both are done. */
class AddReminderViewModel @Inject constructor(
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    val reminderAdded = MutableLiveData<Long>()

    /** [day] is a Calendar day of the week, [hour] and [minute] local time. */
    fun addReminder(context: Context, lotteryId: Long, day: Int, hour: Int, minute: Int) {
        val appContext = context.applicationContext
        viewModelScope.launch {
            reminderAdded.value =
                notificationRepository.addReminder(appContext, lotteryId, day, hour, minute)
        }
    }
}
