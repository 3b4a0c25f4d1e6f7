/*
 * Shows draw-day check boxes; the fragment replaces them through update, where DiffUtil works out
 * which rows changed so that only those are redrawn. items is the caller's own ArrayList, which
 * update clears and refills in place. Each box reports its new state and day to the fragment's
 * OnDrawDayCheckedChanged listener.
 */
package uk.co.solrinex.multiapp.ui.notifications.lottery

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_notification_draw_day.view.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.DrawDayItem
import uk.co.solrinex.multiapp.util.inflate

/** One check box per draw day; ticking one reports the day and its new state. */
class DrawDayAdapter(
    private val items: ArrayList<DrawDayItem>,
    private val listener: LotteryNotificationFragment.OnDrawDayCheckedChanged
) : RecyclerView.Adapter<DrawDayAdapter.DrawDayViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DrawDayViewHolder(parent.inflate(R.layout.item_notification_draw_day, false))

    override fun onBindViewHolder(holder: DrawDayViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /** The diff runs against oldItems, so callers pass the list currently on screen. */
    fun update(oldItems: List<DrawDayItem>, newItems: List<DrawDayItem>) {
        // Copied so that the callback keeps the old rows even when oldItems is the same list that
        // is cleared below.
        val old = ArrayList(oldItems)
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            // Rows match by day. A matching day whose contents differ by == is rebound in place
            // instead of being removed and inserted.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition].day == newItems[newPosition].day
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition] == newItems[newPosition]
        })
        items.clear()
        items.addAll(newItems)
        // Dispatch comes after the list is refilled, so the rebinds it triggers read the new
        // items.
        diffResult.dispatchUpdatesTo(this)
    }

    inner class DrawDayViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(model: DrawDayItem) {
            containerView.drawDayCheck.text = model.name
            containerView.drawDayCheck.isChecked = model.checked
            // A click has already toggled the box when this runs.
            containerView.drawDayCheck.setOnClickListener {
                // model.checked is not changed here; the row's data changes only when update
                // passes a new list.
                listener.onChanged(containerView.drawDayCheck.isChecked, model.day)
            }
        }
    }
}
