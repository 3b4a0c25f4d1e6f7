/*
 * An open adapter whose rows come from differ.currentList; callers submit lists to differ, and
 * subclasses can replace the holder's bind.
 */
package uk.co.solrinex.multiapp.ui.common.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.ui.common.widgets.Ball
import uk.co.solrinex.multiapp.util.inflate

/**
 * Shows a list of balls, each in its ball set's colours. The list is set through [differ].
 */
open class ResultBallAdapter : RecyclerView.Adapter<ResultBallAdapter.ResultBallViewHolder>() {

    /**
     * A ball is the same item when both ballId and value match, so 7 in the main set and 7 in a
     * special set are two rows; contents are then compared with equals.
     */
    val differ: AsyncListDiffer<BallItem.IBallItem> = AsyncListDiffer(this, object : DiffUtil.ItemCallback<BallItem.IBallItem>() {
        override fun areItemsTheSame(oldItem: BallItem.IBallItem, newItem: BallItem.IBallItem) =
            oldItem.ballId == newItem.ballId && oldItem.value == newItem.value

        override fun areContentsTheSame(oldItem: BallItem.IBallItem, newItem: BallItem.IBallItem) =
            oldItem == newItem
    })

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultBallViewHolder =
        ResultBallViewHolder(parent.inflate(R.layout.item_result_ball, false))

    override fun onBindViewHolder(holder: ResultBallViewHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }

    open inner class ResultBallViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Holds the last bound ball for subclasses; reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var model: BallItem.IBallItem

        /**
         * An override should call super so that model and the ball view are set.
         */
        open fun bind(model: BallItem.IBallItem) {
            this.model = model
            containerView.findViewById<Ball>(R.id.resultBall).apply {
                value = model.value
                setColours(model.lottery, model.ballId, model.value)
            }
        }
    }
}
