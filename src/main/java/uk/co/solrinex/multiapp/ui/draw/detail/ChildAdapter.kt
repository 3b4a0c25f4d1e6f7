/*
 * Pairs each child lottery with its results once, in the constructor, and shows one row per pair
 * with the child's name and its balls in set order. Rows follow the order of the children, and
 * within one child the order of the results.
 */
package uk.co.solrinex.multiapp.ui.draw.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.model.items.ResultItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.common.adapters.ResultBallAdapter
import uk.co.solrinex.multiapp.util.asBallRecycler
import uk.co.solrinex.multiapp.util.inflate

/**
 * The results of the draws held with this one (child lotteries), each with its name and balls.
 */
class ChildAdapter(children: List<Lottery>, results: List<ResultWithBalls>) :
    RecyclerView.Adapter<ChildAdapter.ChildViewHolder>() {

    /**
     * A child with no result adds no row and a child with two results adds two; a result whose
     * lottery is not among the children is dropped.
     */
    private val items = children.flatMap { child ->
        results.filter { it.result.lotteryId == child.id }.map { ResultItem(child, it) }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChildViewHolder(parent.inflate(R.layout.item_child_result, false))

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        val item = items[position]
        holder.containerView.findViewById<TextView>(R.id.childName).text = item.lottery.localisedName()
        // A new ball adapter is made on each bind, so a recycled row never shows the balls of the
        // previous child.
        holder.balls.adapter = ResultBallAdapter().apply { differ.submitList(item.ballsInSetOrder()) }
    }

    class ChildViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        val balls: RecyclerView = containerView.findViewById<RecyclerView>(R.id.childBallRecycler).apply {
            // The ball list is set up once per holder through asBallRecycler, not on each bind.
            asBallRecycler(containerView.context)
        }
    }
}
