/*
 * Tests the notification settings against the stub server and Robolectric's shadowed alarm and
 * notification services. Each test completes onboarding, launches MainActivity and waits for its
 * first sync, then opens a lottery's settings from the Notifications list. Slider taps and
 * draw-day ticks are checked as subscriptions the server holds under the app's notification key.
 * One test stops the server to see failed changes rolled back. Another schedules, fires and
 * deletes a weekly reminder. A third turns system notifications off and relaunches to see the
 * subscriptions withdrawn.
 */
package uk.co.solrinex.multiapp.ui.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.app
import uk.co.solrinex.host.AppHost.screenText
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.completeOnboarding
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.openFromDrawer
import uk.co.solrinex.multiapp.ui.opens
import uk.co.solrinex.multiapp.ui.row
import uk.co.solrinex.stubserver.StubServer.Subscription

/** Alerts sent to the server with the push token, reminders scheduled and posted, and their clean-up. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /** Opened before the app starts writing, which would keep a late opening waiting. */
    private val db = appDatabase().apply { openHelper.writableDatabase }

    /**
     * Closes the handle that the field opened for this test instance.
     */
    @After
    fun closeDatabase() = db.close()

    /**
     * Reads the key afresh on each call, because a new hello gives the app a new key.
     */
    private fun subscriptions() = AppHost.server.subscriptions(AppPreferences.notificationKey ?: "")

    /** The app started on Home, once its sync has said hello (a new hello gives the app a new key). */
    private fun launched() = (AppHost.launch() as MainActivity).also { main ->
        waitUntil(60000) { screenText(main.findViewById(R.id.fetchDataContainer)).isEmpty() }
    }

    /** The started app's Notifications, then the settings of the lottery on its first row. */
    private fun openFirstLottery(): Pair<MainActivity, View> {
        val main = launched()
        val list = main.openFromDrawer(R.id.notifications).findViewById<RecyclerView>(R.id.notificationsRecycler)
        // Rows bind only after the list is loaded, so reading row 0 earlier would find no child.
        waitUntil { list.childCount > 0 }
        // Returns the activity alongside the settings view, so callers can still navigate or go
        // back.
        return main to main.opens { list.getChildAt(0).performClick() }
    }

    /** Touches [bar] at [fraction] of its length and lets go, as a tap of a finger does. */
    private fun tap(bar: SeekBar, fraction: Float) {
        assertTrue("the slider is laid out", bar.width > 0)
        // Measures x across the track between the paddings only. For example, with width 500 and
        // paddings of 20 each, fraction 0.4 gives 20 + 0.4 × 460 = 204.
        val x = bar.paddingLeft + fraction * (bar.width - bar.paddingLeft - bar.paddingRight)
        // Down and up share one timestamp, so the pair is a tap, not a press held long enough to
        // drag.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Each event goes back to the MotionEvent pool once it has been dispatched.
            MotionEvent.obtain(time, time, it, x, bar.height / 2f, 0).run { bar.dispatchTouchEvent(this); recycle() }
        }
    }

    @Test
    fun eachAlertIsSentToTheServerAndAFailureRestoresItsControl() {
        completeOnboarding(Lottery.Florida, Lottery.Powerball)
        val main = launched()
        val list = main.openFromDrawer(R.id.notifications).findViewById<RecyclerView>(R.id.notificationsRecycler)
        waitUntil { list.childCount == 2 }
        // Each row gives two texts, the lottery name and its alert summary, so two rows give four
        // entries.
        assertEquals(listOf("Florida Lotto", "No alerts on", "Powerball", "No alerts on"), screenText(list))

        val screen = main.opens { list.row("Florida Lotto").performClick() }
        val jackpot = screen.findViewById<SeekBar>(R.id.jackpotNotificationThreshold)
        val rollover = screen.findViewById<SeekBar>(R.id.rolloverNotificationThreshold)
        // tap asserts a laid-out width, so the test waits for layout first.
        waitUntil { jackpot.width > 0 }
        tap(jackpot, 0.4f)
        // The slider is disabled while its change is being sent. Waiting for the server's
        // subscription and the re-enabled slider means the request has completed.
        waitUntil { subscriptions().isNotEmpty() && jackpot.isEnabled }
        // Reads this after the server accepted it. The expected subscription below stores it
        // multiplied by 1000000, while the rollover value is stored as its raw progress.
        val threshold = jackpot.progress
        assertTrue(threshold > 0)
        tap(rollover, 0.5f)
        waitUntil { subscriptions().size == 2 && rollover.isEnabled }
        // Ticking a draw day is sent once the boxes have been left alone for a second.
        val days = screen.findViewById<RecyclerView>(R.id.drawDaysRecycler)
        days.row("Wednesday draw").performClick()
        // The main looper only runs when advanced. Moving its clock 1100 ms passes the one-second
        // quiet period with 100 ms to spare, so the debounced send fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitUntil { subscriptions().size == 3 }
        assertEquals(
            setOf(
                Subscription("JackpotAlert", Lottery.Florida.id, "${threshold * 1000000}"),
                Subscription("RolloverAlert", Lottery.Florida.id, "${rollover.progress}"),
                Subscription("LatestResult", Lottery.Florida.id, "0001000")
            ),
            subscriptions().toSet()
        )

        // With the server stopped, each change below fails.
        AppHost.server.stop()
        // The finally block restarts the server even if an assertion fails, so the back-navigation
        // check and later tests have a live server.
        try {
            val error = main.getString(R.string.screens_notifications_errorMessage)
            // Waits until the newest alert dialog is showing and carries the notifications error
            // message.
            fun failed() = waitUntil {
                ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message == error } == true
            }
            tap(jackpot, 0.9f)
            failed()
            // A failed send puts the slider back to the last accepted threshold and enables it
            // again.
            assertEquals(threshold, jackpot.progress)
            assertTrue(jackpot.isEnabled)
            // Dismissing this dialog makes the next isShowing check wait for the new failure's
            // dialog instead of matching this one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
            days.row("Saturday draw").performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            failed()
            // The failed tick is rolled back to unticked.
            assertFalse((days.row("Saturday draw") as CheckBox).isChecked)
        } finally {
            AppHost.server.restart()
        }

        // The list's summary counts only the three accepted subscriptions, not the two failed
        // changes.
        val back = main.opens { main.onBackPressed() }.findViewById<RecyclerView>(R.id.notificationsRecycler)
        waitUntil { "3 alerts on" in screenText(back) }
    }

    @Test
    fun aReminderIsScheduledPostsANotificationAndIsDeleted() {
        completeOnboarding(Lottery.Florida)
        val (main, screen) = openFirstLottery()
        screen.findViewById<View>(R.id.addReminder).performClick()
        // The add-reminder dialog lives in the nav host's child fragment manager and is found by
        // its tag string.
        val screens = main.supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager
        // requireView would throw until the dialog's view exists, so the test waits for it.
        waitUntil { screens.findFragmentByTag(main.getString(R.string.tag_add_reminder))?.view != null }
        val dialog = (screens.findFragmentByTag(main.getString(R.string.tag_add_reminder)) as DialogFragment).requireView()
        // Florida Lotto is drawn on Wednesdays and Saturdays: the second day offered is Saturday.
        dialog.findViewById<Spinner>(R.id.reminderDay).setSelection(1)
        // Sets the time on the 24-hour clock, which the row text below shows as 19:30.
        dialog.findViewById<TimePicker>(R.id.reminderTime).apply { hour = 19; minute = 30 }
        dialog.findViewById<View>(R.id.saveReminder).performClick()

        val reminders = screen.findViewById<RecyclerView>(R.id.reminderRecycler)
        waitUntil { screenText(reminders) == listOf("Saturday at 19:30", "Delete") }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single fails if saving scheduled no alarm or more than one.
        val alarm = alarms.scheduledAlarms.single()
        // Calendar.getInstance reads the trigger in the default time zone, matching the local time
        // that was picked.
        val due = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(Calendar.SATURDAY, 19, 30),
            listOf(due.get(Calendar.DAY_OF_WEEK), due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE)))
        // Repeats weekly, so the interval is 7 × 86400000 = 604800000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.intervalMs)

        // Firing the shadow alarm delivers its pending intent. The result must be one notification
        // titled with the lottery's name.
        alarms.fireAlarm(alarm)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { posted.size() == 1 }
        assertEquals("Florida Lotto", posted.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        reminders.row("Saturday at 19:30").findViewById<View>(R.id.deleteReminder).performClick()
        // The reminder list is hidden once its last entry is deleted.
        waitUntil { reminders.visibility == View.GONE }
        // Deleting a reminder cancels its alarm as well as removing its stored row.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(db.reminderDao().getByLottery(Lottery.Florida.id).isEmpty())
    }

    @Test
    fun turningNotificationsOffWithdrawsTheSubscriptions() {
        completeOnboarding(Lottery.Florida)
        // The stored preference still says notifications are on, while the system setting is
        // switched off below.
        AppPreferences.notificationsEnabled = true
        val rollover = openFirstLottery().second.findViewById<SeekBar>(R.id.rolloverNotificationThreshold)
        waitUntil { rollover.width > 0 }
        tap(rollover, 0.5f)
        waitUntil { subscriptions().isNotEmpty() && rollover.isEnabled }

        // The user turns the app's notifications off in the phone's settings and opens the app again.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // A second launch, which must notice that the system setting no longer matches the
        // preference.
        AppHost.launch()
        // The withdrawal runs in the background after launch, so the wait allows up to 60 seconds.
        // Local notification rows must be cleared too.
        waitUntil(60000) { subscriptions().isEmpty() }
        assertTrue(db.notificationDao().getByLotteries(listOf(Lottery.Florida.id)).isEmpty())
    }
}
