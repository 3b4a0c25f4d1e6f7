/*
 * Lists one lottery's reminders, and each row's delete button passes that reminder's id to the
 * fragment's OnReminderDelete listener. update replaces the rows using DiffUtil, matching rows by
 * reminder id; items is the caller's own ArrayList, which update clears and refills in place.
 * Weekday labels come from LotteryNotificationViewModel.weekdayNameResource.
 */
package uk.co.solrinex.multiapp.ui.notifications.lottery

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_reminder.view.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.ReminderItem
import uk.co.solrinex.multiapp.util.inflate

/** The reminders of one lottery, each with its weekday and time and a delete button. */
class ReminderAdapter(
    private val items: ArrayList<ReminderItem>,
    private val listener: LotteryNotificationFragment.OnReminderDelete
) : RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReminderViewHolder(parent.inflate(R.layout.item_reminder, false))

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /** The diff runs against oldItems, so callers pass the list currently on screen. */
    fun update(oldItems: List<ReminderItem>, newItems: List<ReminderItem>) {
        // Copied so that the callback keeps the old rows even when oldItems is the same list that
        // is cleared below.
        val old = ArrayList(oldItems)
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            // Matched by id, so a reminder whose day or time changes stays the same row and is
            // only rebound.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition].id == newItems[newPosition].id
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition] == newItems[newPosition]
        })
        items.clear()
        items.addAll(newItems)
        // Dispatch comes after the list is refilled, so the rebinds it triggers read the new
        // items.
        diffResult.dispatchUpdatesTo(this)
    }

    inner class ReminderViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(model: ReminderItem) {
            val resources = containerView.resources
            // For day Calendar.MONDAY, hour 7 and minute 5, the item string gets the Monday name
            // and "07:05". Locale.UK keeps the time in Western digits whatever the device locale
            // is.
            containerView.reminderText.text = String.format(
                resources.getString(R.string.screens_notifications_reminder_item),
                resources.getString(LotteryNotificationViewModel.weekdayNameResource(model.day)),
                String.format(Locale.UK, "%02d:%02d", model.hour, model.minute)
            )
            containerView.deleteReminder.setOnClickListener { listener.onDelete(model.id) }
        }
    }
}
