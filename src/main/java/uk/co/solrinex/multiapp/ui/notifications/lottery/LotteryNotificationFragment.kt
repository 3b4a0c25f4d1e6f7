/*
 * Manages notification settings for one lottery: a jackpot threshold slider, a rollover count
 * slider, draw-day checkboxes and a list of reminders. When the view is created it asks the view
 * model to load the stored notification and the reminders. The observers in observeVm then push
 * those values into the sliders and lists. User changes go back through vm.toggleNotification. Its
 * Posting, Success and Failed states disable the control, save the new value into the cached
 * notification, or restore the controls from the cache and show an error. Draw-day changes are
 * held for one second and then sent as a seven-character bitmask.
 */
package uk.co.solrinex.multiapp.ui.notifications.lottery

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Currency
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_lottery_notifications.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.NotificationType
import uk.co.solrinex.multiapp.data.model.enums.NotificationType.JackpotAlert
import uk.co.solrinex.multiapp.data.model.enums.NotificationType.RolloverAlert
import uk.co.solrinex.multiapp.data.model.items.DrawDayItem
import uk.co.solrinex.multiapp.data.model.items.ReminderItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.notifications.lottery.addreminder.AddReminderFragment
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.visibleIf

class LotteryNotificationFragment :
    BaseFragment<LotteryNotificationViewModel>(R.layout.fragment_lottery_notifications),
    AddReminderFragment.OnReminderAdded {

    /**
     * Set only by the notification observer, so the toggle handlers check isInitialized before
     * touching it, since a toggle result can arrive before the first load.
     */
    private lateinit var notification: LotteryNotificationViewModel.Notification
    /**
     * Pending delayed send for draw-day changes; each new check change cancels it and starts a new
     * one.
     */
    private var timer: CountDownTimer? = null
    /**
     * Read on first use from the arguments under the argument_lottery key; if that argument is
     * missing, the cast throws.
     */
    private val lottery: Lottery by lazy {
        arguments?.getSerializable(resources.getString(R.string.argument_lottery)) as Lottery
    }
    /**
     * The DrawDayAdapter is given this same list instance, so it is refilled in place rather than
     * replaced.
     */
    private val drawDays = arrayListOf<DrawDayItem>()
    /**
     * Shared with ReminderAdapter in the same way as drawDays.
     */
    private val reminders = arrayListOf<ReminderItem>()

    private val onDrawDayCheckChanged = object : OnDrawDayCheckedChanged {
        override fun onChanged(checked: Boolean, day: Int) {
            // If no item or more than one item has this day, no state changes, but the delayed
            // send is still restarted.
            drawDays.singleOrNull { it.day == day }?.checked = checked
            // Quick successive clicks collapse into one request sent a second after the last
            // click.
            scheduleDrawDayNotification()
        }
    }

    private val onReminderDeleted = object : OnReminderDelete {
        override fun onDelete(id: Long) {
            // Deletes the reminder, then reloads the list so the reminders observer refreshes the
            // recycler.
            vm.deleteReminder(requireContext(), id)
            vm.loadReminders(lottery.id)
        }
    }

    interface OnReminderDelete {
        fun onDelete(id: Long)
    }

    interface OnDrawDayCheckedChanged {
        fun onChanged(checked: Boolean, day: Int)
    }

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp)
            .appComponent
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as MainActivity).setHomeAsUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both loads deliver their results to the observers set up in observeVm.
        vm.loadNotifications(lottery.id)
        vm.loadReminders(lottery.id)
        title.text =
            String.format(
                getString(R.string.screens_notifications_lottery_title),
                lottery.localisedName()
            )
        reminderRecycler.apply {
            addItemDecoration(
                DividerItemDecoration(
                    requireContext(),
                    LinearLayoutManager.VERTICAL
                )
            )
            layoutManager = LinearLayoutManager(requireContext())
            adapter = ReminderAdapter(reminders, onReminderDeleted)
        }
        // Opens the add-reminder dialog for the same lottery; setting this fragment as its target
        // (request code 1) lets the dialog call onReminderAdded.
        addReminder.setOnClickListener {
            val addReminderFragment = AddReminderFragment()
            val bundle = Bundle()
            bundle.putSerializable(resources.getString(R.string.argument_lottery), lottery)
            addReminderFragment.arguments = bundle
            addReminderFragment.setTargetFragment(this, 1)
            addReminderFragment.show(
                requireFragmentManager(),
                getString(R.string.tag_add_reminder)
            )
        }
        // With no draw days the latest-results section is hidden and drawDays stays empty, so no
        // draw-day adapter is ever set.
        if (lottery.drawDays.isEmpty()) {
            latestResults.makeGone()
        } else {
            // Each draw day becomes an unchecked item labelled with its weekday name; the real
            // checked state arrives later from setLatestResultNotification.
            drawDays.addAll(lottery.drawDays
                .map { DrawDayItem(
                    String.format(
                        getString(R.string.screens_notifications_lottery_drawDay),
                        getString(vm.getWeekdayNameResource(it))
                    ),
                    it,
                    false
                ) }
                .distinct())
            drawDaysRecycler.run {
                // With no item animator, the check-state updates from the adapter redraw without
                // change animations.
                itemAnimator = null
                layoutManager = GridLayoutManager(requireContext(), 2)
                adapter = DrawDayAdapter(drawDays, onDrawDayCheckChanged)
            }
        }
        configureSliders()
        if (!lottery.hasJackpotNotifications) jackpotNotifications.makeGone()
        if (!lottery.hasRolloverNotifications) rolloverNotifications.makeGone()
    }

    private fun configureSliders() {
        // Slider progress is in steps of jackpotMultiplier millions, as
        // getJackpotNotificationValue shows.
        jackpotNotificationThreshold.max = lottery.maxJackpotValueNotification
        jackpotNotificationThreshold.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A request is sent only when the user releases the slider; a value of 0 turns the
                // jackpot alert off.
                getJackpotNotificationValue().let {
                    vm.toggleNotification(
                        context,
                        JackpotAlert,
                        lottery.id,
                        it.toString(),
                        it > 0
                    )
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label follows every progress change, including programmatic ones from
                // setJackpotNotification.
                if (progress == 0) {
                    jackpotNotification.text =
                        getString(R.string.screens_notifications_lottery_jackpotNotifyNone)
                } else {
                    // The symbol comes from the app's chosen language and country; the lottery's
                    // own currency overrides it, and "£" is used if the symbol is null.
                    val currentLocale = Locale(AppPreferences.selectedLanguage, AppPreferences.selectedCountry.code)
                    val symbol = Currency.getInstance(currentLocale).symbol ?: "£"
                    val currency = lottery.currency ?: symbol
                    // For example, currency "€", progress 4 and jackpotMultiplier 2 give the
                    // argument "€8".
                    jackpotNotification.text =
                        String.format(
                            getString(R.string.screens_notifications_lottery_jackpotNotifyThreshold),
                            "$currency${progress * lottery.jackpotMultiplier}"
                        )
                }
            }
        })
        // Rollover progress is a count that is stored as is, with no scaling.
        rolloverNotificationThreshold.max = lottery.maxRolloverNotification
        rolloverNotificationThreshold.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A null seekBar counts as 0, which sends the rollover alert as disabled.
                val progress = seekBar?.progress ?: 0
                vm.toggleNotification(
                    context,
                    RolloverAlert,
                    lottery.id,
                    progress.toString(),
                    progress > 0
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // 0 shows the "none" text, 1 the "once" text, and for example 3 fills the
                // threshold text with 3.
                when (progress) {
                    0 -> rolloverNotification.text =
                        getString(R.string.screens_notifications_lottery_rolloverNotifyNone)
                    1 -> rolloverNotification.text =
                        getString(R.string.screens_notifications_lottery_rolloverNotifyOnce)
                    else -> rolloverNotification.text =
                        String.format(
                            getString(R.string.screens_notifications_lottery_rolloverNotifyThreshold),
                            progress
                        )
                }
            }
        })
    }

    /**
     * Called by AddReminderFragment through its target fragment after it saves a reminder.
     */
    override fun onReminderAdded() {
        vm.loadReminders(lottery.id)
    }

    /**
     * For example, progress 3 and jackpotMultiplier 5 give 3 × 1,000,000 × 5 = 15,000,000.
     */
    private fun getJackpotNotificationValue() =
        jackpotNotificationThreshold.progress * 1000000 * lottery.jackpotMultiplier

    override fun observeVm() {
        // Each emission replaces the cache and resets all three controls. setProgress triggers
        // onProgressChanged to refresh the labels, but not onStopTrackingTouch, so no request is
        // sent.
        vm.notification.observe(this, Observer {
            notification = it
            setJackpotNotification()
            setRolloverNotification()
            setLatestResultNotification()
        })
        vm.reminders.observe(this, Observer {
            // The recycler and its divider are hidden while there are no reminders.
            reminderRecycler.visibleIf(it.isNotEmpty())
            reminderDivider.visibleIf(it.isNotEmpty())
            (reminderRecycler.adapter as ReminderAdapter).update(reminders, it)
            // The adapter is handed the old and new contents first; the shared list is then
            // refilled so the adapter's data matches what it was told.
            reminders.clear()
            reminders.addAll(it)
        })
        // Emits (type, state) pairs; they are observed on the main thread because the handlers
        // touch views.
        disposables.add(vm.notificationToggleState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it.second) {
                    // The slider is disabled while its request is in flight; LatestResult has no
                    // control to disable.
                    LotteryNotificationViewModel.NotificationToggleState.Posting -> setNotificationEnabled(
                        false,
                        it.first
                    )
                    LotteryNotificationViewModel.NotificationToggleState.Success -> onNotificationToggleSuccess(
                        it.first
                    )
                    LotteryNotificationViewModel.NotificationToggleState.Failed -> onNotificationToggleFailed(
                        it.first
                    )
                }
            })
    }

    private fun setJackpotNotification() {
        // This is the reverse of getJackpotNotificationValue: 15,000,000 / 1,000,000 / 5 = 3.
        // Integer division drops any remainder.
        val value = notification.jackpot / 1000000 / lottery.jackpotMultiplier
        // Animated setProgress exists only from API 24 (N) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            jackpotNotificationThreshold.setProgress(value, true)
        } else {
            jackpotNotificationThreshold.progress = value
        }
    }

    private fun setRolloverNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rolloverNotificationThreshold.setProgress(notification.rollover, true)
        } else {
            rolloverNotificationThreshold.progress = notification.rollover
        }
    }

    private fun setLatestResultNotification() {
        // Rebuilds each item with checked set when the stored notification lists its day.
        val updated = drawDays.map {
            DrawDayItem(it.name, it.day, notification.drawDays.contains(it.day))
        }
        (drawDaysRecycler?.adapter as? DrawDayAdapter)?.update(drawDays, updated)
        drawDays.clear()
        drawDays.addAll(updated)
    }

    private fun setNotificationEnabled(enabled: Boolean, type: NotificationType) {
        // Only the jackpot and rollover sliders can be disabled; other types do nothing here.
        when (type) {
            JackpotAlert -> jackpotNotificationThreshold.isEnabled = enabled
            RolloverAlert -> rolloverNotificationThreshold.isEnabled = enabled
            else -> {
            }
        }
    }

    private fun onNotificationToggleSuccess(type: NotificationType) {
        setNotificationEnabled(true, type)
        // The confirmed value is saved into the cache, so a later failure restores to it rather
        // than to an older value.
        if (this::notification.isInitialized) {
            when (type) {
                JackpotAlert -> notification.jackpot = getJackpotNotificationValue()
                RolloverAlert -> notification.rollover = rolloverNotificationThreshold.progress
                // For LatestResult the cache stores the numbers of the checked days.
                NotificationType.LatestResult -> notification.drawDays = drawDays.filter { it.checked }.map { it.day }
                else -> ""
            }
        }
    }

    /**
     * On failure, each control is reset from the last stored notification values, once they have
     * loaded, before the error dialog shows.
     */
    private fun onNotificationToggleFailed(type: NotificationType) {
        setNotificationEnabled(true, type)
        if (this::notification.isInitialized) when (type) {
            JackpotAlert -> setJackpotNotification()
            RolloverAlert -> setRolloverNotification()
            NotificationType.LatestResult -> setLatestResultNotification()
            else -> {
            }
        }
        // The dialog's only button just dismisses it.
        AlertDialog.Builder(requireContext())
            .setPositiveButton(getString(R.string.buttons_ok)) { _, _ -> }
            .setTitle(getString(R.string.screens_notifications_errorTitle))
            .setMessage(getString(R.string.screens_notifications_errorMessage))
            .create()
            .show()
    }

    private fun scheduleDrawDayNotification() {
        timer?.cancel()
        // A single one-second countdown; only onFinish does any work, and a new check change
        // cancels it first.
        timer = object : CountDownTimer(1000L, 1000) {
            override fun onFinish() {
                // The alert is enabled when any day is set, for example "0010010"; "0000000"
                // disables it.
                getLatestResultNotificationValue().let {
                    vm.toggleNotification(
                        context,
                        NotificationType.LatestResult,
                        lottery.id,
                        it,
                        it.contains("1")
                    )
                }
            }

            override fun onTick(millsUntilFinished: Long) {}
        }.start()
    }

    /**
     * 7 day bitmask with each draw day value set to 1 if enabled,
     * for days 1 through 7
     */
    private fun getLatestResultNotificationValue(): String {
        val bitmask = StringBuilder()
        // Each position is '1' when exactly one checked item has that day; for example, checked
        // days 3 and 6 give "0010010".
        listOf(1, 2, 3, 4, 5, 6, 7).forEach {
            bitmask.append(if (drawDays.singleOrNull { day -> day.day == it }?.checked == true) 1 else 0)
        }
        return bitmask.toString()
    }
}
