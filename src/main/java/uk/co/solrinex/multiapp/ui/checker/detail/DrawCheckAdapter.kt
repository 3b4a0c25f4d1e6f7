/*
 * Shows a ticket's check against a list of draws held in an AsyncListDiffer: update diffs the new
 * list off the main thread, only changed rows rebind, and every position reads differ.currentList.
 * Each row gets its own BallMatchAdapter, and playsOn picks between the prize and the excluded
 * text by the draw's weekday.
 */
package uk.co.solrinex.multiapp.ui.checker.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.ResultCheckItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.checker.main.BallMatchAdapter
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.toPx
import uk.co.solrinex.multiapp.util.toResultDate

/**
 * The draws of a full check: date, the drawn balls with the ticket's matches marked, and the prize.
 * A draw on a day the ticket does not play shows that instead of a prize.
 */
class DrawCheckAdapter(private val ticket: UserTicketItem.Checker?, private val lottery: Lottery) :
    RecyclerView.Adapter<DrawCheckAdapter.DrawCheckViewHolder>() {

    /**
     * Rows are the same draw when resultId matches; their contents are compared with equals.
     */
    private val differCallback = object : DiffUtil.ItemCallback<ResultCheckItem>() {
        override fun areItemsTheSame(oldItem: ResultCheckItem, newItem: ResultCheckItem) =
            oldItem.resultId == newItem.resultId

        override fun areContentsTheSame(oldItem: ResultCheckItem, newItem: ResultCheckItem) =
            oldItem == newItem
    }
    val differ = AsyncListDiffer(this, differCallback)

    /**
     * AsyncListDiffer ignores a list that is the same instance as the current one, so pass a new
     * list for changes to show.
     */
    fun update(items: List<ResultCheckItem>) {
        differ.submitList(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DrawCheckViewHolder(parent.inflate(R.layout.item_draw_check, false))

    override fun onBindViewHolder(holder: DrawCheckViewHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }

    override fun getItemCount() = differ.currentList.size

    inner class DrawCheckViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val date: TextView = view.findViewById(R.id.drawDate)
        private val prize: TextView = view.findViewById(R.id.drawPrize)
        private val balls: RecyclerView = view.findViewById<RecyclerView>(R.id.drawBallRecycler).apply {
            // Seven balls per line; with no item animator, rebinding does not animate the balls.
            layoutManager = GridLayoutManager(view.context, 7)
            itemAnimator = null
        }

        fun bind(item: ResultCheckItem) {
            val drawDate = item.resultDate?.toResultDate(lottery.showTimeForResults) ?: ""
            // The draw number leads only when the lottery asks for it and the draw has one, and is
            // joined to the date by two spaces.
            date.text = if (lottery.showDrawInsteadOfTime && item.drawNumber != null)
                itemView.context.getString(R.string.screens_mainResults_drawNumber, item.drawNumber.toString()) + "  " + drawDate
            else drawDate
            // A new BallMatchAdapter is set on every bind, so a recycled row never keeps the
            // previous draw's balls.
            balls.adapter = BallMatchAdapter(34.toPx()).apply { update(item.ballsInSetOrder()) }
            prize.setTextColor(ContextCompat.getColor(itemView.context, if (playsOn(item)) R.color.colourWinningPrize else R.color.colourDarkerGray))
            prize.text = when {
                !playsOn(item) -> itemView.context.getString(R.string.screens_mainChecker_excluded)
                // The literal prize FREE becomes the localised free-ticket text; other prizes are
                // shown as they come.
                item.prize == "FREE" -> itemView.context.getString(R.string.screens_drawDetail_freeTicket)
                else -> item.prize
            }
        }

        private fun playsOn(item: ResultCheckItem): Boolean {
            // With no ticket, or with no draw date, the draw counts as played, so the prize is
            // shown.
            val days = ticket?.days ?: return true
            val drawDate = item.resultDate ?: return true
            // The weekday comes from Calendar in the default time zone, 1 for Sunday to 7 for
            // Saturday; for example, a Saturday draw gives 7 and is played if days holds 7.
            return days.contains(Calendar.getInstance().apply { time = drawDate }[Calendar.DAY_OF_WEEK])
        }
    }
}
