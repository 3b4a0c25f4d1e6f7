/*
 * Adapts a fixed list of rows handed in at construction; no method here changes it, so the row
 * count stays what the caller passed. Each row is bound by its holder, which shows either a
 * horizontal strip of balls or a single line of text, never both. The row type alone decides
 * which: a ball row fills a ball adapter, a header shows its title, and any other type shows its
 * values as text.
 */
package uk.co.solrinex.multiapp.ui.common.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.enums.RowItemType
import uk.co.solrinex.multiapp.data.model.items.RowItem
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.visibleIf

/**
 * Shows a result split into rows (see getRowItems): a ball row as balls, a header as its title,
 * and a non-numeric row as the text of its values.
 */
class ResultRowAdapter(private val rows: ArrayList<RowItem>) :
    RecyclerView.Adapter<ResultRowAdapter.RowViewHolder>() {

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowViewHolder(parent.inflate(R.layout.item_result_row, false))

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.bind(rows[position])
    }

    class RowViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        private val title = containerView.findViewById<TextView>(R.id.rowTitle)
        /**
         * The layout manager and the spacing decoration are set once per holder, not per bind, so
         * a recycled holder never gets a second decoration.
         */
        private val balls = containerView.findViewById<RecyclerView>(R.id.rowBallRecycler).apply {
            layoutManager = LinearLayoutManager(containerView.context, RecyclerView.HORIZONTAL, false)
            // These margins are pixels, since inDp is left false.
            addItemDecoration(MarginItemDecoration(left = 3, right = 3, bottom = 6))
        }

        fun bind(row: RowItem) {
            val isBallRow = row.type == RowItemType.BallRow
            // Both visibilities are set on every bind because a recycled holder may last have
            // shown the other kind of row.
            balls.visibleIf(isBallRow)
            title.visibleIf(!isBallRow)
            // Any type other than the two named ones takes the last branch, with its values joined
            // by single spaces: values 7, 12 and 30 read "7 12 30".
            when (row.type) {
                // A new ball adapter is made on each bind, so the previous row's balls never carry
                // over through the differ.
                RowItemType.BallRow -> balls.adapter = ResultBallAdapter().apply { differ.submitList(row.ballRow) }
                RowItemType.Header -> title.text = row.title
                else -> title.text = row.ballRow.joinToString(" ") { it.value }
            }
        }
    }
}
