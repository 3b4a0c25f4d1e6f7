/*
 * Handles a reminder alarm broadcast. It reads the reminder id from the intent and loads the
 * reminder through NotificationRepository on a coroutine while goAsync keeps the broadcast open.
 * It then posts a notification titled with the reminder's lottery name that opens the app's launch
 * activity. Nothing is posted when either the reminder or its lottery is not found.
 */
package uk.co.solrinex.multiapp.data.receivers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.db.entities.ReminderEntity
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.NotificationRepository

/**
 * Woken by the alarm of a reminder (NotificationRepository schedules it weekly): posts a
 * notification for the reminder's lottery. A reminder deleted in the meantime posts nothing.
 */
class ReminderReceiver : BroadcastReceiver() {

    /**
     * Filled by appComponent.inject at the start of onReceive, because the system creates
     * receivers itself; it is unset before that.
     */
    @Inject lateinit var notificationRepository: NotificationRepository

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as LotteryResultsApp).appComponent.inject(this)
        // A missing extra yields -1, which still goes to getReminder.
        val id = intent.getLongExtra(EXTRA_REMINDER_ID, -1L)
        // The database is read off the main thread, so the broadcast is kept alive until then.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                notificationRepository.getReminder(id)?.let { post(context, it) }
            } finally {
                // Sits in finally so the broadcast is released even when the lookup or posting
                // throws.
                pendingResult.finish()
            }
        }
    }

    private fun post(context: Context, reminder: ReminderEntity) {
        // A lottery id that no constant matches posts nothing.
        val lottery = Lottery.values().firstOrNull { it.id == reminder.lotteryId } ?: return
        // Notification channels exist from API 26, so the channel is created before every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.screens_notifications_reminderChannel),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // Tapping the notification opens the app.
        val contentIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // Request code 0 and FLAG_UPDATE_CURRENT give all reminders one shared PendingIntent;
            // FLAG_IMMUTABLE is required from API 31.
            PendingIntent.getActivity(
                context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_reminder)
            .setContentTitle(lottery.localisedName())
            .setContentText(
                String.format(
                    context.getString(R.string.screens_notifications_reminderMessage),
                    lottery.localisedName()
                )
            )
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // The notification id is the reminder id cut to Int, so each week's post for a reminder
        // replaces its previous one.
        NotificationManagerCompat.from(context).notify(reminder.id.toInt(), notification)
    }

    companion object {
        /**
         * This is the key under which the alarm's intent must carry the reminder id.
         */
        const val EXTRA_REMINDER_ID = "reminder_id"
        private const val CHANNEL_ID = "reminders"
    }
}
