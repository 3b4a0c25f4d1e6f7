package uk.co.solrinex.multiapp.ui.notifications.lottery

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.NotificationType
import uk.co.solrinex.multiapp.data.model.items.ReminderItem
import uk.co.solrinex.multiapp.data.repositories.NotificationRepository

/**
 * The alert settings and reminders of one lottery. Alert changes go to the server with this
 * install's push token; their progress is reported on notificationToggleState.
 */
class LotteryNotificationViewModel @Inject constructor(
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    val notification = MutableLiveData<Notification>()
    val reminders = MutableLiveData<List<ReminderItem>>()
    val notificationToggleState: PublishSubject<Pair<NotificationType, NotificationToggleState>> =
        PublishSubject.create()

    // Reminder work runs in call order, so a reload after a delete reads what the delete left.
    private val reminderLock = Mutex()

    fun loadNotifications(lotteryId: Long) {
        viewModelScope.launch {
            val stored = notificationRepository.getNotifications(listOf(lotteryId))
            notification.value = Notification().apply {
                stored.forEach {
                    when (it.type) {
                        NotificationType.JackpotAlert -> jackpot = it.value.toIntOrNull() ?: 0
                        NotificationType.RolloverAlert -> rollover = it.value.toIntOrNull() ?: 0
                        // The value is the 7 day bitmask, its first digit standing for day 1.
                        NotificationType.LatestResult -> drawDays =
                            it.value.mapIndexedNotNull { index, c -> if (c == '1') index + 1 else null }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    fun loadReminders(lotteryId: Long) {
        viewModelScope.launch {
            reminderLock.withLock {
                reminders.value = notificationRepository.getReminders(lotteryId)
                    .map { ReminderItem(it.id, it.lotteryId, it.day, it.hour, it.minute) }
            }
        }
    }

    fun deleteReminder(context: Context, id: Long) {
        val appContext = context.applicationContext
        viewModelScope.launch {
            reminderLock.withLock {
                notificationRepository.deleteReminder(appContext, id)
            }
        }
    }

    /**
     * Posting is reported at once, then Success or Failed once the server has answered. Without a
     * context (the screen has gone) nothing is sent.
     */
    fun toggleNotification(
        context: Context?,
        type: NotificationType,
        lotteryId: Long,
        value: String,
        enabled: Boolean
    ) {
        val appContext = context?.applicationContext ?: return
        notificationToggleState.onNext(type to NotificationToggleState.Posting)
        viewModelScope.launch {
            val sent = notificationRepository.toggleNotification(
                appContext, getNotificationKey(), type, lotteryId, value, enabled
            )
            notificationToggleState.onNext(
                type to if (sent) NotificationToggleState.Success else NotificationToggleState.Failed
            )
        }
    }

    /** The stored push token, or a new one from the push service, which is then stored. */
    private suspend fun getNotificationKey(): String? =
        AppPreferences.notificationKey ?: withContext(Dispatchers.IO) {
            try {
                Tasks.await(FirebaseMessaging.getInstance().token)
            } catch (e: Exception) {
                null
            }
        }?.also { AppPreferences.notificationKey = it }

    @StringRes
    fun getWeekdayNameResource(day: Int): Int = weekdayNameResource(day)

    class Notification {
        var jackpot: Int = 0
        var rollover: Int = 0
        var drawDays: List<Int> = emptyList()
    }

    enum class NotificationToggleState {
        Posting, Success, Failed
    }

    companion object {
        /** Maps Calendar.SUNDAY through Calendar.SATURDAY to weekday names; any other value returns 0. */
        @StringRes
        fun weekdayNameResource(day: Int): Int = when (day) {
            Calendar.SUNDAY -> R.string.weekdays_sunday
            Calendar.MONDAY -> R.string.weekdays_monday
            Calendar.TUESDAY -> R.string.weekdays_tuesday
            Calendar.WEDNESDAY -> R.string.weekdays_wednesday
            Calendar.THURSDAY -> R.string.weekdays_thursday
            Calendar.FRIDAY -> R.string.weekdays_friday
            Calendar.SATURDAY -> R.string.weekdays_saturday
            else -> 0
        }
    }
}
