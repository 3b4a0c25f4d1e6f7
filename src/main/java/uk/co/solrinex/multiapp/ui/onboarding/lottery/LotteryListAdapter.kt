/*
 * Backs a drag-to-reorder list of lotteries. The drag adapter holds itemList and reorders it as
 * the user drags. Ticking a box writes straight to that item's selected flag, so selection reads
 * both the order and the ticks from the same list at the moment it is asked.
 */
package uk.co.solrinex.multiapp.ui.onboarding.lottery

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.woxthebox.draglistview.DragItemAdapter
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_lottery_selection.view.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.LotterySelectionItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.inflate

/**
 * The lotteries in the order shown, each with a checkbox; dragging an item reorders the list.
 */
class LotteryListAdapter(items: List<LotterySelectionItem>) :
    DragItemAdapter<LotterySelectionItem, LotteryListAdapter.LotteryViewHolder>() {

    init {
        itemList = items
    }

    /**
     * The ticked lotteries, each with its place in the list as its order.
     */
    val selection: List<Pair<Lottery, Long>>
        get() = itemList.mapIndexedNotNull { index, item -> if (item.selected) item.lottery to index.toLong() else null }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LotteryViewHolder(parent.inflate(R.layout.item_lottery_selection, false))

    override fun onBindViewHolder(holder: LotteryViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    inner class LotteryViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(item: LotterySelectionItem) {
            containerView.lotteryLogo.setImageResource(item.lottery.getLogo())
            containerView.lotteryName.text = item.lottery.localisedName()
            // The old listener is removed first; otherwise setting isChecked on a recycled row
            // would write that state into the item the row showed before.
            containerView.lotterySelected.setOnCheckedChangeListener(null)
            containerView.lotterySelected.isChecked = item.selected
            containerView.lotterySelected.setOnCheckedChangeListener { _, checked -> item.selected = checked }
        }
    }
}
