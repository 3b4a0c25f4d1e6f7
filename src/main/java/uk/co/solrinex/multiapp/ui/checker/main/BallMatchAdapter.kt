/*
 * Shows the balls of a ticket as result balls, each coloured and checked by whether it matched a
 * result. Every holder this adapter creates is kept in a list so that updateSize can resize all of
 * them later. Holders created after that still take the constructor size in their init. New lists
 * arrive through update, which passes them to the base adapter's differ.
 */
package uk.co.solrinex.multiapp.ui.checker.main

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_result_ball.view.*

import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.ui.common.adapters.ResultBallAdapter
import uk.co.solrinex.multiapp.ui.common.widgets.Ball
import uk.co.solrinex.multiapp.util.inflate

class BallMatchAdapter(private val size: Int) : ResultBallAdapter() {

    /**
     * Grows by one for each onCreateViewHolder call and is never trimmed here, so updateSize also
     * reaches holders that are currently recycled.
     */
    private val viewHolders = mutableListOf<BallMatchViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultBallViewHolder {
        return BallMatchViewHolder(parent.inflate(R.layout.item_result_ball, false)).also {
            viewHolders.add(it)
        }
    }

    fun update(newItems: List<BallItem.Match>) {
        differ.submitList(newItems)
    }

    /**
     * Only the existing holders are resized; the adapter's own size stays the constructor value,
     * and holders created later apply that value in init.
     */
    fun updateSize(size: Int) {
        viewHolders.forEach {
            it.updateSize(size)
        }
    }

    class UserTicketBallDiffUtil(
            private val oldItems: List<BallItem.Match>,
            private val newItems: List<BallItem.Match>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        /**
         * Two entries count as the same ball when both value and ballId agree; through getOrNull,
         * an out-of-range position compares as null.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems.getOrNull(oldItemPosition)?.value == newItems.getOrNull(newItemPosition)?.value
                    && oldItems.getOrNull(oldItemPosition)?.ballId == newItems.getOrNull(newItemPosition)?.ballId
        }

        /**
         * Contents change when the match or editing state flips, for example a matched ball
         * entering edit mode.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems.getOrNull(oldItemPosition)?.match == newItems.getOrNull(newItemPosition)?.match &&
                    oldItems.getOrNull(oldItemPosition)?.isEditing == newItems.getOrNull(newItemPosition)?.isEditing
        }
    }

    inner class BallMatchViewHolder(override val containerView: View) :
            ResultBallViewHolder(containerView), LayoutContainer {

        init {
            containerView.resultBall.setSize(size)
        }

        override fun bind(model: BallItem.IBallItem) {
            super.bind(model)
            (model as? BallItem.Match)?.let { item ->
                if (!item.match && !item.isEditing) {
                    containerView.resultBall.setAsDisabledColours(item.lottery, item.ballId)
                } else {
                    // displayBallId is used when present, otherwise ballId.
                    containerView.resultBall.setColours(item.lottery, item.displayBallId
                            ?: item.ballId, item.value)
                }
                // Checked only for a match shown outside edit mode, so edit mode clears every
                // check mark.
                containerView.resultBall.isChecked = item.match && !item.isEditing
            }
        }

        fun updateSize(size: Int) {
            containerView.resultBall.setSize(size)
        }
    }
}
