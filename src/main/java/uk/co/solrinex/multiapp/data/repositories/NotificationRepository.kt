/*
 * Keeps the user's alerts and weekly reminders in the Room database, with every database call run
 * on Dispatchers.IO. An alert change goes to the server first and is written locally only after
 * the send succeeded; a 401 leads to one hello and one repeat of the send. A reminder is inserted
 * first so that its row id can key both its alarm's PendingIntent and the extra ReminderReceiver
 * gets. scheduleReminder and deleteReminder rebuild that PendingIntent from the same id, which is
 * how they find the same alarm.
 */
package uk.co.solrinex.multiapp.data.repositories

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.NotificationEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ReminderEntity
import uk.co.solrinex.multiapp.data.model.enums.NotificationType
import uk.co.solrinex.multiapp.data.receivers.ReminderReceiver
import uk.co.solrinex.multiapp.data.remote.services.WebService
import uk.co.solrinex.multiapp.util.EncryptionHelper

/**
 * The user's alerts (kept here and subscribed on the server under the push token) and reminders
 * (kept here and woken weekly by AlarmManager through ReminderReceiver).
 */
@Singleton
class NotificationRepository @Inject constructor(
    private val db: AppDatabase,
    private val webService: WebService,
    private val encryptionHelper: EncryptionHelper,
    private val helloRepository: HelloRepository
) {
    private val tag = "NotificationRepository"

    suspend fun getNotifications(lotteryIds: List<Long>): List<NotificationEntity> =
        withContext(Dispatchers.IO) { db.notificationDao().getByLotteries(lotteryIds) }

    suspend fun addLocal(type: NotificationType, lotteryId: Long, value: String) = withContext(Dispatchers.IO) {
        db.notificationDao().insert(NotificationEntity(type, lotteryId, value))
    }

    /**
     * Subscribes push token [notificationKey] to the alert on the server (or unsubscribes it) and
     * keeps the change here once the server took it. An unknown key is renewed by a hello first.
     * Never throws: false when there is no token or the server could not be reached.
     */
    suspend fun toggleNotification(
        context: Context,
        notificationKey: String?,
        type: NotificationType,
        lotteryId: Long,
        value: String,
        enabled: Boolean
    ): Boolean = withContext(Dispatchers.IO) {
        if (notificationKey.isNullOrEmpty()) return@withContext false
        // The send is a lambda so the retry repeats the same request, calling
        // encryptionHelper.getKey() again; blockingGet waits for the Rx result on this IO thread
        // and throws its error.
        val send = { webService.toggleNotification(encryptionHelper.getKey(), notificationKey, type.name, lotteryId, value, enabled).blockingGet() }
        try {
            try {
                send()
            } catch (e: HttpException) {
                // Only a 401 gets a renewal; other HTTP errors, and a 401 from the retry, reach
                // the outer catch and give false.
                if (e.code() != 401) throw e
                // The hello is awaited with blockingGet, so the retry goes out after it finished.
                helloRepository.getRemoteHello(context, Date()).blockingGet()
                send()
            }
            // Disabling deletes by type and lottery only, so value plays no part in it.
            if (enabled) db.notificationDao().insert(NotificationEntity(type, lotteryId, value))
            else db.notificationDao().delete(type, lotteryId)
            true
        } catch (e: Exception) {
            Log.e(tag, "Error sending $type of lottery $lotteryId", e)
            false
        }
    }

    suspend fun getReminders(lotteryId: Long): List<ReminderEntity> =
        withContext(Dispatchers.IO) { db.reminderDao().getByLottery(lotteryId) }

    suspend fun getReminder(id: Long): ReminderEntity? = withContext(Dispatchers.IO) { db.reminderDao().getById(id) }

    suspend fun addReminder(context: Context, lotteryId: Long, day: Int, hour: Int, minute: Int): Long =
        withContext(Dispatchers.IO) {
            val reminder = ReminderEntity(lotteryId = lotteryId, day = day, hour = hour, minute = minute)
            val id = db.reminderDao().insert(reminder)
            // The copy carries the id returned by insert, so the alarm's request code and extra
            // name the stored row that deleteReminder later cancels by.
            scheduleReminder(context, reminder.copy(id = id))
            id
        }

    suspend fun deleteReminder(context: Context, id: Long) = withContext(Dispatchers.IO) {
        // cancel finds the alarm because reminderIntent rebuilds an equal PendingIntent from the
        // same id.
        alarmManager(context).cancel(reminderIntent(context, id))
        db.reminderDao().deleteById(id)
    }

    /** Sets the reminder's weekly alarm, first at the next [ReminderEntity.day] hour:minute after now. */
    fun scheduleReminder(context: Context, reminder: ReminderEntity) {
        // Moves to the given weekday within the current week; day uses Calendar.DAY_OF_WEEK
        // numbering, 1 for Sunday to 7 for Saturday.
        val next = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, reminder.day)
            set(Calendar.HOUR_OF_DAY, reminder.hour)
            set(Calendar.MINUTE, reminder.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val now = System.currentTimeMillis()
        // Example: on a Wednesday at 10:00, a Monday 09:00 reminder first lands on this week's
        // Monday, which is already past, so one week is added; a time equal to now is pushed on
        // too.
        while (next.timeInMillis <= now) next.add(Calendar.WEEK_OF_YEAR, 1)
        // Repeats every 7 × INTERVAL_DAY milliseconds from the first time; calling it again with
        // the same id replaces the earlier alarm.
        alarmManager(context).setRepeating(
            AlarmManager.RTC_WAKEUP,
            next.timeInMillis,
            AlarmManager.INTERVAL_DAY * 7,
            reminderIntent(context, reminder.id)
        )
    }

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The request code is the id cut to Int; with FLAG_UPDATE_CURRENT, a matching PendingIntent
     * gets this extra instead of being duplicated.
     */
    private fun reminderIntent(context: Context, id: Long): PendingIntent = PendingIntent.getBroadcast(
        context,
        id.toInt(),
        Intent(context, ReminderReceiver::class.java).putExtra(ReminderReceiver.EXTRA_REMINDER_ID, id),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
