/*
 * Keeps its own copy of the items, which update replaces wholesale before rebinding every row.
 * Each holder sets up a wrapping, centred flexbox ball list once and refills it on every bind. The
 * click callback passed in at construction is wired only for lotteries that have details.
 */
package uk.co.solrinex.multiapp.ui.draw.history

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.ResultItem
import uk.co.solrinex.multiapp.ui.common.adapters.ResultBallAdapter
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.visibleIf

/**
 * One card per past draw: date, draw number where the lottery shows it, and the balls. A tap
 * opens the draw's detail when the lottery has one.
 */
class DrawHistoryAdapter(private val onClick: (ResultItem) -> Unit) :
    RecyclerView.Adapter<DrawHistoryAdapter.DrawViewHolder>() {

    private val items = ArrayList<ResultItem>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DrawViewHolder(parent.inflate(R.layout.item_draw_history, false))

    override fun onBindViewHolder(holder: DrawViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Clears and copies instead of keeping the caller's list, so later changes to that list reach
     * the adapter only through the next update.
     */
    fun update(newItems: List<ResultItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * An inner class, so each holder can call the adapter's onClick.
     */
    inner class DrawViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        private val balls = containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).apply {
            // Flexbox wraps balls onto further lines and centres each line, so a draw with many
            // balls spreads over several rows.
            layoutManager = FlexboxLayoutManager(containerView.context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                alignItems = AlignItems.CENTER
                flexWrap = FlexWrap.WRAP
            }
            addItemDecoration(MarginItemDecoration(top = 3, right = 3, bottom = 10))
            // With no item animator, the balls appear without change animations when a fresh
            // adapter is set on rebind.
            itemAnimator = null
        }

        fun bind(item: ResultItem) {
            containerView.findViewById<TextView>(R.id.resultDate).text = item.resultDate
            containerView.findViewById<TextView>(R.id.drawNumberView).apply {
                // Shown only when the lottery prefers draw numbers and the result has one; the
                // text is set in every case, and when there is no number the view stays hidden.
                visibleIf(item.lottery.showDrawInsteadOfTime && item.result.drawNumber != null)
                text = context.getString(R.string.screens_mainResults_drawNumber, item.result.drawNumber.toString())
            }
            balls.adapter = ResultBallAdapter().apply { differ.submitList(item.ballsInSetOrder()) }
            if (item.lottery.showDetails) {
                // A lottery with details reports its item to the callback passed in at
                // construction.
                containerView.setOnClickListener { onClick(item) }
            } else {
                // Clearing the listener and clickability matters for recycled rows that last
                // showed a lottery with details.
                containerView.setOnClickListener(null)
                containerView.isClickable = false
            }
        }
    }
}
