/*
 * A dialog that collects a weekday and a time and hands them to AddReminderViewModel. The lottery
 * is read lazily from the arguments on first use, in onViewCreated. The days list both labels the
 * spinner and supplies the value that is sent, matched by position. When reminderAdded fires, the
 * target fragment is told through OnReminderAdded and the dialog closes.
 */
package uk.co.solrinex.multiapp.ui.notifications.lottery.addreminder

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_add_reminder.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.notifications.lottery.LotteryNotificationViewModel

/**
 * A dialog that adds a weekly reminder for the lottery in its arguments: a weekday (the lottery's
 * draw days, or every day when it has none) and a time. The target fragment is told once the
 * reminder is stored and scheduled.
 */
class AddReminderFragment : DialogFragment() {

    @Inject lateinit var vm: AddReminderViewModel

    private val lottery: Lottery by lazy {
        requireArguments().getSerializable(getString(R.string.argument_lottery)) as Lottery
    }
    private val days: List<Int> by lazy {
        // Draw days are de-duplicated and sorted so each appears once, in week order; for example
        // [7, 4, 4] becomes [4, 7], which is Wednesday then Saturday.
        lottery.drawDays.distinct().sorted().ifEmpty { (Calendar.SUNDAY..Calendar.SATURDAY).toList() }
    }

    interface OnReminderAdded {
        fun onReminderAdded()
    }

    override fun onAttach(context: Context) {
        (context.applicationContext as LotteryResultsApp).appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_reminder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addReminderTitle.text = String.format(
            getString(R.string.screens_notifications_addReminder_title),
            lottery.localisedName()
        )
        reminderDay.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            days.map { getString(LotteryNotificationViewModel.weekdayNameResource(it)) }
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        // The picker follows the device's 12 or 24 hour setting.
        reminderTime.setIs24HourView(DateFormat.is24HourFormat(requireContext()))
        cancelReminder.setOnClickListener { dismiss() }
        saveReminder.setOnClickListener {
            // Disabled so a second tap can't add the reminder twice.
            saveReminder.isEnabled = false
            // The spinner position indexes days, the same list that built the labels, so the day
            // sent matches the one shown. currentHour and currentMinute are deprecated TimePicker
            // getters, hence the suppression.
            @Suppress("DEPRECATION")
            vm.addReminder(
                requireContext(),
                lottery.id,
                days[reminderDay.selectedItemPosition],
                reminderTime.currentHour,
                reminderTime.currentMinute
            )
        }
        vm.reminderAdded.observe(viewLifecycleOwner) {
            @Suppress("DEPRECATION")
            (targetFragment as? OnReminderAdded)?.onReminderAdded()
            dismiss()
        }
    }
}
