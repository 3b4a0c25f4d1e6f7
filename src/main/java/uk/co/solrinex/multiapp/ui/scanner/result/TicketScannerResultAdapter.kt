/*
 * Shows the checked draws of a scanned ticket as a fixed list of cards, taken once in the
 * constructor with no way to swap it later. Each bind rebuilds the card's line rows from scratch
 * inside a plain LinearLayout rather than a nested adapter, so the row count can differ from one
 * draw to the next. A line with matched balls gets its own horizontal RecyclerView fed with the
 * matches. Other lines show a prebuilt text instead. Each line's outcome is coloured by whether it
 * won a prize.
 */
package uk.co.solrinex.multiapp.ui.scanner.result

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.TicketScannerResultItem
import uk.co.solrinex.multiapp.ui.checker.main.BallMatchAdapter
import uk.co.solrinex.multiapp.ui.home.viewholders.ViewHolderProvider
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.toPx
import uk.co.solrinex.multiapp.util.visibleIf

/**
 * One card per checked draw of the scanned ticket: the lottery logo, draw number and date, then
 * each ticket line with its balls (matched ones marked) or its text, and the line's outcome.
 */
class TicketScannerResultAdapter(private val items: List<TicketScannerResultItem>) :
    RecyclerView.Adapter<TicketScannerResultAdapter.DrawViewHolderProvider>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawViewHolderProvider {
        return DrawViewHolderProvider(parent.inflate(R.layout.item_ticket_scanner_result, false))
    }

    override fun onBindViewHolder(holder: DrawViewHolderProvider, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class DrawViewHolderProvider(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer, ViewHolderProvider<TicketScannerResultItem> {

        override fun bind(model: TicketScannerResultItem) {
            containerView.findViewById<ImageView>(R.id.logo).setImageResource(model.logoId)
            containerView.findViewById<TextView>(R.id.drawInfo).text = model.drawInfo
            containerView.findViewById<TextView>(R.id.drawDate).text = model.drawDate

            val lines = containerView.findViewById<LinearLayout>(R.id.lines)
            // Holders are reused across positions, so without this the rows of the draw bound
            // before would stay and the new ones would be appended below them.
            lines.removeAllViews()
            model.drawResults.forEach { line ->
                val lineView = lines.inflate(R.layout.item_ticket_scanner_result_line, false)
                lineView.findViewById<TextView>(R.id.lineName).text = line.name

                val balls = lineView.findViewById<RecyclerView>(R.id.lineBalls)
                val nonMatchedBalls = lineView.findViewById<TextView>(R.id.nonMatchedBalls)
                // Exactly one of the two views is visible per line, picked by hasMatchedBalls, so
                // a reused row never shows both the grid and the text.
                balls.visibleIf(line.hasMatchedBalls)
                nonMatchedBalls.visibleIf(!line.hasMatchedBalls)
                if (line.hasMatchedBalls) {
                    balls.layoutManager = LinearLayoutManager(containerView.context, LinearLayoutManager.HORIZONTAL, false)
                    balls.adapter = BallMatchAdapter(30.toPx()).apply {
                        // Only BallItem.Match entries reach the adapter; any other kind of ball in
                        // line.balls is dropped here.
                        update(line.balls.filterIsInstance<BallItem.Match>())
                    }
                } else {
                    nonMatchedBalls.text = line.nonMatchedBallString
                }

                lineView.findViewById<TextView>(R.id.matchResult).apply {
                    text = line.matchResult
                    // A winning line is drawn in colourWinningPrize, every other line in black.
                    setTextColor(ContextCompat.getColor(context,
                        if (line.hasPrize) R.color.colourWinningPrize else R.color.colourBlack))
                }
                lines.addView(lineView)
            }
        }
    }
}
