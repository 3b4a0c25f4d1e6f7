/*
 * Shows each checker ticket as a card with its name, its balls in a nested seven-column grid, a
 * prize or exclusion label, a raffle or multiplier line, and edit, delete and full-check controls.
 * New lists go through update into an AsyncListDiffer, and onBindViewHolder reads the differ's
 * current list and calls the holder's bind. bind removes duplicate balls, fills the holder's balls
 * list, installs a new BallMatchAdapter and then calls toggleEditMode. toggleEditMode rebuilds the
 * ball items for the edit state and hands them to dispatchBallUpdates, which orders them by ball
 * set, pushes them to the nested adapter and writes them back into balls. Clicks are forwarded to
 * the CheckerFragment.OnItemClick listener.
 */
package uk.co.solrinex.multiapp.ui.checker.main

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.home.viewholders.ViewHolderProvider
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.makeVisible
import uk.co.solrinex.multiapp.util.sortByAscending
import uk.co.solrinex.multiapp.util.toPx
import kotlin.math.floor

/**
 * One Lottery serves every row, both for ordering balls by set and for the default ticket name;
 * fragment is handed to each holder so the full-check click can pass it on.
 */
class UserTicketAdapter(
    private val lottery: Lottery,
    private val listener: CheckerFragment.OnItemClick,
    val fragment: Fragment
) :
    RecyclerView.Adapter<UserTicketAdapter.UserTicketViewHolderProvider>() {
    /**
     * Rows are matched by ticket id, so an edited ticket keeps its row and is rebound rather than
     * removed and re-inserted.
     */
    private val differCallback = object : DiffUtil.ItemCallback<UserTicketItem.Checker>() {
        override fun areItemsTheSame(oldItem: UserTicketItem.Checker, newItem: UserTicketItem.Checker): Boolean {
            return oldItem.id == newItem.id
        }

        // Any change of the ticket, prize, exclusion and raffle fields included, triggers a rebind,
        // and so does an unnamed ticket, whose default name tells its place in the list.
        override fun areContentsTheSame(oldItem: UserTicketItem.Checker, newItem: UserTicketItem.Checker): Boolean {
            return oldItem == newItem &&
                newItem.name != null
        }
    }
    /**
     * The differ's currentList is the only source for the item count, for binding and for the
     * position number in default ticket names.
     */
    val differ = AsyncListDiffer(this, differCallback)

    /**
     * Position-based diff callback that compares balls, isEditing and name; getOrNull makes an
     * out-of-range position read as null instead of throwing.
     */
    class UserTicketDiffUtil(
        private val oldItems: List<UserTicketItem.Checker>,
        private val newItems: List<UserTicketItem.Checker>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        // When both positions are out of range, both ids are null and the rows count as the same.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldItems.getOrNull(oldItemPosition)?.id == newItems.getOrNull(newItemPosition)?.id

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldItems.getOrNull(oldItemPosition)?.balls == newItems.getOrNull(newItemPosition)?.balls &&
                oldItems.getOrNull(oldItemPosition)?.isEditing == newItems.getOrNull(newItemPosition)?.isEditing &&
                oldItems.getOrNull(oldItemPosition)?.name == newItems.getOrNull(newItemPosition)?.name

        // The payload always holds BALLS and holds EDIT only when isEditing differs; for example,
        // switching a ticket into edit mode gives {EDIT, BALLS}, and a ticket whose balls alone
        // changed gives {BALLS}.
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val diff = mutableSetOf<String>()
            if (newItems[newItemPosition].isEditing != oldItems[oldItemPosition].isEditing) diff.add(EDIT)
            diff.add(BALLS)
            return diff
        }

        companion object {
            const val EDIT = "EDIT"
            const val BALLS = "BALLS"
        }
    }

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserTicketViewHolderProvider {
        return UserTicketViewHolderProvider(parent.inflate(R.layout.item_user_ticket, false), fragment)
    }

    override fun onBindViewHolder(holder: UserTicketViewHolderProvider, position: Int) {
        // A position past the end of the current list binds nothing, so a stale position cannot
        // throw here.
        differ.currentList.getOrNull(position)?.let { holder.bind(it) }
    }

    /**
     * AsyncListDiffer computes the diff off the main thread and ignores a resubmitted identical
     * list instance, so callers must pass a new list for changes to show.
     */
    fun update(newItems: List<UserTicketItem.Checker>) {
        differ.submitList(newItems)
    }

    inner class UserTicketViewHolderProvider(
        override val containerView: View,
        val fragment: Fragment
    ) :
        RecyclerView.ViewHolder(containerView), ViewHolderProvider<UserTicketItem.Checker>,
        LayoutContainer {
        /**
         * Balls currently shown by this holder, with the multiplier set left out; bind fills it,
         * toggleEditMode reads it and dispatchBallUpdates replaces it.
         */
        private val balls = ArrayList<BallItem.Match>()

        init {
            with(containerView.findViewById<RecyclerView>(R.id.ticketBallRecycler)) {
                // Seven columns; the ball size worked out in bind divides the width by the same 7.
                layoutManager = GridLayoutManager(containerView.context, 7)
                addItemDecoration(
                    MarginItemDecoration(
                        5,
                        5,
                        5,
                        5,
                        true
                    )
                )
                // With no item animator, ball updates appear at once without change animations.
                itemAnimator = null
            }

            FirebaseCrashlytics.getInstance().setCustomKey("RecyclerView", "User Ticket")
        }

        override fun bind(model: UserTicketItem.Checker) {
            balls.clear()

            // Remove any duplicates, ensure only one ball per result
            val seen = HashSet<Pair<Int, String?>>()
            // HashSet.add returns true only the first time a pair is seen; balls (1,"7"), (1,"7"),
            // (2,"7") keep the first and the third.
            val uniqueBalls = model.balls.filter { seen.add(Pair(it.ballId, it.value)) }
            // The deduplicated list replaces the model's own list, so the item held in the
            // differ's list is changed in place.
            model.balls = ArrayList(uniqueBalls)
            // An excluded ticket shows no ball as matched.
            if (model.excluded) model.balls.forEach { it.match = false }

            // An unnamed ticket is numbered by its index in the current list plus one, using the
            // first item equal to the model, so the third ticket gets 3.
            containerView.findViewById<TextView>(R.id.ticketName).text =
                model.name ?: String.format(
                    containerView.resources.getString(R.string.screens_mainChecker_defaultTicketName),
                    lottery.localisedName(),
                    differ.currentList.indexOf(model) + 1
                )
            val orderedBalls = model.ballsInSetOrder(lottery)
            // The multiplier set is taken from the first ball's lottery; with no balls or no
            // multiplier set the id is -1, and no ball is filtered out.
            val multiplier = model.balls.firstOrNull()?.lottery?.ballSets?.firstOrNull { it.isMultiplier }
            val multiplierSetId = multiplier?.id ?: -1
            val noMulti = orderedBalls.filter { b -> b.ballId != multiplierSetId }
            // A new adapter is made on every bind, starting at 30.toPx(); the posted block below
            // may shrink it to fit.
            val ballAdapter = BallMatchAdapter(30.toPx())
            this.balls.addAll(noMulti)

            // Set the ball adapter on the recycler view
            containerView.findViewById<RecyclerView>(R.id.ticketBallRecycler).adapter = ballAdapter

            // This is to ensure the recycler view is fully loaded before processed
            Handler(Looper.getMainLooper()).post {
                // Read after the post so the grid has been measured. A width of 0 keeps the
                // starting size; for example, a width of 700 with no margins and 5.toPx() giving
                // 10 makes each ball floor(100 - 10) = 90.
                val width =
                    containerView.findViewById<RecyclerView>(R.id.ticketBallRecycler).measuredWidth.toFloat()
                if (width > 0f) {
                    val listWidth = width - containerView.findViewById<RecyclerView>(R.id.ticketBallRecycler).marginEnd - containerView.findViewById<RecyclerView>(R.id.ticketBallRecycler).marginStart
                    val eachBall = (listWidth / 7) - 5.toPx()
                    ballAdapter.updateSize(floor(eachBall).toInt())
                }
            }

            // Determine if we should show prize or if the ticket was excluded
            determinePrizeIfIncluded(model)

            // Show raffle draw info, except for the SuperEnalotto Raffle
            containerView.findViewById<TextView>(R.id.childChecker).text = ""
            // A named raffle decides the line: a win is shown in the winning colour and bold,
            // otherwise a no-win message.
            if (model.raffleName.isNotBlank() && model.raffleName != "SuperEnalotto Raffle") {
                containerView.findViewById<TextView>(R.id.childChecker).makeVisible()
                if (model.raffleWins > 0) { // Ticket Won!
                    containerView.findViewById<TextView>(R.id.childChecker).text =
                        containerView.context.getString(R.string.ticketTypeWonDrawMessage).replace("{LotteryName}", model.raffleName)
                    containerView.findViewById<TextView>(R.id.childChecker).setTextColor(ContextCompat.getColor(containerView.context, R.color.colourWinningPrize))
                    containerView.findViewById<TextView>(R.id.childChecker).setTypeface(null, Typeface.BOLD)
                } else { // Ticket did not win
                    containerView.findViewById<TextView>(R.id.childChecker).text =
                        if (model.raffleCount > 1) {
                            containerView.context.getString(R.string.ticketTypeNoWinsDrawMessage).replace("{LotteryName}", model.raffleName)
                                .replace("{CountOfDraws}", model.raffleCount.toString())
                        } else {
                            containerView.context.getString(R.string.ticketTypeNoWinDrawMessage).replace("{LotteryName}", model.raffleName)
                        }
                }
            } else {
                // Determine whether to present ticket was part of Multiplier Lotteries
                val selected = model.balls.filter { it.ballId == multiplierSetId }
                if (selected.isNotEmpty()) {
                    containerView.findViewById<TextView>(R.id.childChecker).makeVisible()
                    containerView.findViewById<TextView>(R.id.childChecker).text =
                        containerView.context.getString(R.string.ticketTypeSelectedMessage).replace("{LotteryName}", multiplier?.name ?: "")
                } else {
                    containerView.findViewById<TextView>(R.id.childChecker).makeGone()
                }
            }

            // EuroMillions tickets never show the child line, whatever was set above.
            if (model.lotteryId == LotteryID.EuroMillions.rawValue) {
                containerView.findViewById<TextView>(R.id.childChecker).makeGone()
            }

            // This must run after balls is filled and the BallMatchAdapter is set, because
            // dispatchBallUpdates reads both and casts the adapter.
            toggleEditMode(model)

            // Listeners are set again on every bind so that a reused holder reports the ticket it
            // now shows.
            containerView.findViewById<ImageView>(R.id.deleteTicket).setOnClickListener {
                listener.onTicketDeleteClick(model)
            }

            containerView.findViewById<ImageView>(R.id.editTicket).setOnClickListener {
                listener.onTicketEditClick(
                    model.id,
                    lottery,
                    model
                )
            }

            // The displayed name is passed on, so an unnamed ticket reports its default numbered
            // name.
            containerView.findViewById<RoundedButton>(R.id.fullCheck).setOnClickListener {
                listener.onTicketFullCheckClick(
                    model.id,
                    containerView.findViewById<TextView>(R.id.ticketName).text.toString(),
                    lottery,
                    this.fragment,
                    model
                )
            }
        }

        private fun determinePrizeIfIncluded(model: UserTicketItem.Checker) {
            if (model.excluded) {
                // An excluded ticket keeps its space for the prize but hides it, and shows the
                // excluded label instead.
                containerView.findViewById<TextView>(R.id.prize).visibility = View.INVISIBLE
                containerView.findViewById<TextView>(R.id.excluded).visibility = View.VISIBLE
            } else {
                setPrize(model.prize)
            }
        }

        private fun setPrize(value: String) {
            containerView.findViewById<TextView>(R.id.prize).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.excluded).visibility = View.GONE
            // An empty prize leaves the label visible but blank.
            if (value.isEmpty()) {
                containerView.findViewById<TextView>(R.id.prize).text = ""
            } else {
                // The value "FREE" is replaced by the localised free-ticket text, and an asterisk
                // is added to every non-empty prize.
                containerView.findViewById<TextView>(R.id.prize).text =
                    ((if (value == "FREE") containerView.resources.getString(R.string.screens_drawDetail_freeTicket) else value) + "*")
            }
        }

        private fun toggleEditMode(model: UserTicketItem.Checker) {
            // Edit mode hides the full-check button, prize and exclusion label and shows delete
            // and edit; normal mode does the reverse.
            val fullCheckVisibility = if (model.isEditing) View.GONE else View.VISIBLE
            val deleteEditVisibility = if (model.isEditing) View.VISIBLE else View.GONE

            containerView.findViewById<RoundedButton>(R.id.fullCheck).visibility = fullCheckVisibility
            containerView.findViewById<TextView>(R.id.prize).visibility = fullCheckVisibility
            containerView.findViewById<TextView>(R.id.excluded).visibility = fullCheckVisibility
            containerView.findViewById<ImageView>(R.id.deleteTicket).visibility = deleteEditVisibility
            containerView.findViewById<ImageView>(R.id.editTicket).visibility = deleteEditVisibility
            // Outside edit mode the prize logic runs again, because the line above made both the
            // prize and the excluded label visible.
            if (!model.isEditing) {
                determinePrizeIfIncluded(model)
            }
            // In edit mode every ball is marked as editing, its displayBallId is cleared, and in a
            // lottery with a bonus its ballId becomes 1, so all balls fall into one set when
            // ordered.
            val newItems = balls.map { currentItem ->
                BallItem.Match(
                    currentItem.match,
                    model.isEditing,
                    currentItem.value,
                    if (model.isEditing && lottery.hasBonus) 1 else currentItem.ballId,
                    currentItem.lottery,
                    if (model.isEditing) null else currentItem.displayBallId
                )
            }
            dispatchBallUpdates(newItems)
        }

        private fun dispatchBallUpdates(newItems: List<BallItem.Match>) {
            val firstBall = balls.firstOrNull()
            // The multiplier is taken from the holder's previous balls, read before this method
            // clears them.
            val multiplier = firstBall?.lottery?.ballSets?.firstOrNull { it.isMultiplier }
            val multiplierSetId = multiplier?.id ?: -1
            val noMultiplier = newItems.filter { b -> b.ballId != multiplierSetId }
            val orderedBalls = ballsInSetOrder(lottery, noMultiplier)
            Log.d("DispBallUp", orderedBalls.map { it.value }.toString())
            val adapter = containerView.findViewById<RecyclerView>(R.id.ticketBallRecycler).adapter
            (adapter as BallMatchAdapter).update(orderedBalls)
            balls.clear()
            // balls now holds the ordered, edit-state items, so the next toggleEditMode starts
            // from them.
            balls.addAll(orderedBalls)
        }

        /**
         * Builds the list in the lottery's set order, each set sorted with sortByAscending. The
         * multiplier set is skipped in the loop, but its balls and any ball whose set id is not in
         * the lottery are still added at the end by the leftover step below.
         */
        fun ballsInSetOrder(
            lottery: Lottery,
            ballList: List<BallItem.Match>
        ): List<BallItem.Match> {
            val sortedBalls = mutableListOf<BallItem.Match>()
            lottery.ballSets.forEach {
                val items =
                    ballList.filter { b -> b.ballId == it.id }
                if (!it.isMultiplier) {
                    sortedBalls.addAll(
                        items.sortByAscending()
                    )
                }
            }
            // contains compares by equality, so any ball equal to one already added counts as
            // placed and is not added again.
            val lastItems = ballList.filter { b -> !sortedBalls.contains(b) }
            sortedBalls.addAll(lastItems.sortByAscending())
            return sortedBalls
        }
    }
}
