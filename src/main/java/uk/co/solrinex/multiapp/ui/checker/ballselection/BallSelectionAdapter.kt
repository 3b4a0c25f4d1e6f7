package uk.co.solrinex.multiapp.ui.checker.ballselection

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.common.widgets.Ball
import uk.co.solrinex.multiapp.util.inflate

/**
 * The balls of one ball set. A tap picks or drops a ball; once selectionLimit balls are picked the
 * others are locked until one is dropped. Each change is reported to the listener with the row's
 * gridPosition, scrolling on when the row has just been filled.
 */
class BallSelectionAdapter(
    val items: List<BallItem.UserTicket>,
    private val listener: BallSelectionFragment.OnDisabilityStateChange,
    private val selectionLimit: Int,
    private val selectionMinimum: Int,
    private val gridPosition: Int
) : RecyclerView.Adapter<BallSelectionAdapter.BallSelectionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BallSelectionViewHolder(parent.inflate(R.layout.item_ball_selection, false))

    override fun onBindViewHolder(holder: BallSelectionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Locks every unpicked ball while the row holds selectionLimit picks and frees them below it.
     * Returns whether the row is full.
     */
    fun checkIfLimitReached(lottery: Lottery): Boolean {
        val full = items.count { it.isSelected } >= selectionLimit
        items.filterNot { it.isSelected }.forEach { it.isDisabled = full }
        notifyDataSetChanged()
        return full
    }

    inner class BallSelectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ball: Ball = view.findViewById(R.id.selectionBall)

        init {
            view.setOnClickListener {
                val item = items.getOrNull(adapterPosition) ?: return@setOnClickListener
                if (item.isDisabled) return@setOnClickListener
                item.isSelected = !item.isSelected
                val full = checkIfLimitReached(item.lottery)
                listener.onChange(null, gridPosition, full && item.isSelected)
            }
        }

        fun bind(item: BallItem.UserTicket) {
            ball.value = item.value
            // A picked ball takes its set's colours; an unpicked one is drawn plain (no set).
            ball.setColours(item.lottery, if (item.isSelected) item.ballId else NO_SET, item.value)
            ball.isChecked = item.isSelected
            itemView.alpha = if (item.isDisabled && !item.isSelected) 0.3f else 1f
        }
    }

    private companion object {
        const val NO_SET = -1
    }
}
