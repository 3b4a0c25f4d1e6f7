/*
 * Shows one row per draw day with a switch and reports switch taps to dayFilterListener. Days are
 * Calendar weekday constants, and a row is switched on when its day is in selected. update swaps
 * both lists and redraws every row, so callers pass the current selection there to keep the
 * switches in step.
 */
package uk.co.solrinex.multiapp.ui.checker.ballselection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import uk.co.solrinex.R

class DayFilterAdapter(
        var items: List<Int>,
        private val dayFilterListener: BallSelectionFragment.onDayFilterChange,
        var selected: List<Int>
) : RecyclerView.Adapter<DayFilterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayFilterViewHolder {
        val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_draw_day, parent, false)
        return DayFilterViewHolder(root)
    }

    fun update(newItems: List<Int>, newSelected: List<Int>) {
        items = newItems
        selected = newSelected
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DayFilterViewHolder, position: Int) {
        holder.dayDate.text = holder.itemView.context.resources.run {
            String.format(getString(R.string.screens_notifications_lottery_drawDay), getString(getWeekdayNameResource(items[position])))
        }

        // Only user clicks reach the listener; setting isChecked below does not, so binding never
        // reports a change. The day is sent with the switch state after the click.
        holder.daySwitch.setOnClickListener() {
            dayFilterListener.onChange(items[position], holder.daySwitch.isChecked);
        }

        // Setting false first clears a reused view's switch, and makes a selected day's switch
        // change state even when the reused view is already checked.
        holder.daySwitch.isChecked = false
        if (selected.contains(items[position])) {
            holder.daySwitch.isChecked = true
        }

    }

    /**
     * Maps a Calendar weekday constant to its name resource, for example Calendar.MONDAY (2) gives
     * weekdays_monday; any other value returns 0.
     */
    fun getWeekdayNameResource(day: Int): Int {
        when (day) {
            Calendar.SUNDAY -> return R.string.weekdays_sunday
            Calendar.MONDAY -> return R.string.weekdays_monday
            Calendar.TUESDAY -> return R.string.weekdays_tuesday
            Calendar.WEDNESDAY -> return R.string.weekdays_wednesday
            Calendar.THURSDAY -> return R.string.weekdays_thursday
            Calendar.FRIDAY -> return R.string.weekdays_friday
            Calendar.SATURDAY -> return R.string.weekdays_saturday
        }
        return 0
    }
}
