/*
 * Shows one card per lottery on the checker screen. Each card has a carousel of that lottery's
 * results, the balls of the selected result, and the user's tickets checked against that result.
 * Items arrive through an AsyncListDiffer keyed by lottery id. Binding a holder rebuilds its
 * carousel and ticket list, then starts timers that select the last result. Selecting a result
 * sets currentResult and runs dispatchUserTicketUpdates, which, under a mutex, matches every
 * ticket's balls, looks up prizes off the main thread, counts wins in child raffle results and
 * pushes the tickets, sorted by id, to the ticket adapter. The listener must be assigned before
 * the first bind.
 */
package uk.co.solrinex.multiapp.ui.checker.main

import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gtomato.android.ui.manager.CarouselLayoutManager
import com.gtomato.android.ui.widget.CarouselView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_lottery_checker.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.LotteryCheckerItem
import uk.co.solrinex.multiapp.data.model.items.ResultCarouselItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.ui.common.adapters.ResultBallAdapter
import uk.co.solrinex.multiapp.ui.home.viewholders.ViewHolderProvider
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.displayIfNotEmpty
import uk.co.solrinex.multiapp.util.getCorrespondingPrize
import uk.co.solrinex.multiapp.util.getFloridaMatchConfig
import uk.co.solrinex.multiapp.util.getPrizeDisplay
import uk.co.solrinex.multiapp.util.getPrizeMatchConfig
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.visibleIf

/**
 * The fragment supplies the view model scope that all ticket matching runs in. The repository
 * supplies the prize lookups inside checkForMatchingTickets.
 */
class LotteryCheckerAdapter(val fragment: CheckerFragment, private val lotteryRepository: LotteryRepository)
    : RecyclerView.Adapter<LotteryCheckerAdapter.LotteryCheckerViewHolder>() {

    /**
     * Shared by every holder. Each bind swaps that holder's own timers in and out of this
     * container, and cleanup clears the whole container.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Items are the same card when they are for the same lottery, so a new list for that lottery
     * rebinds the existing row in place instead of moving it.
     */
    private val differCallback = object : DiffUtil.ItemCallback<LotteryCheckerItem>() {
        override fun areItemsTheSame(oldItem: LotteryCheckerItem, newItem: LotteryCheckerItem): Boolean =
            oldItem.lottery.id == newItem.lottery.id

        override fun areContentsTheSame(oldItem: LotteryCheckerItem, newItem: LotteryCheckerItem): Boolean =
            oldItem == newItem
    }
    /**
     * Lists are submitted here from outside. getItemCount and onBindViewHolder both read
     * currentList, so the row count always follows the last diff that finished.
     */
    val differ = AsyncListDiffer(this, differCallback)
    private val scalingTransformer = object : CarouselView.ViewTransformer {
        override fun onAttach(layoutManager: CarouselLayoutManager) {
            layoutManager.setDrawOrder(CarouselView.DrawOrder.FirstBack)
        }

        // Example values. Position 0 gives scale 1 with no shift. Position 0.5 gives scale 0.9 and
        // a shift of 0.4 widths. Position −2 gives scale 0.8, the floor, and a shift of −1.6
        // widths, because the shift has no cap.
        override fun transform(view: View, position: Float) {
            // Items away from the centre are shifted sideways and shrunk
            val scale = 1f - 0.2f * min(abs(position), 1f)
            view.translationX = view.measuredWidth * position * 0.8f
            view.scaleX = scale
            view.scaleY = scale
        }
    }

    /**
     * lateinit: bind passes it to each UserTicketAdapter, and both prize breakdown handlers call
     * it, so it must be set before the first bind.
     */
    lateinit var listener: CheckerFragment.OnItemClick
    /**
     * Written by every holder's onScroll when a carousel scroll ends. It is one value for the
     * whole adapter, not one per card.
     */
    var previouslySelected = 0

    /**
     * Read by bind into each card's processing spinner. The toggle below only refreshes row 0, so
     * other rows pick up a change only on their next bind.
     */
    var showProcessing: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LotteryCheckerViewHolder =
        LotteryCheckerViewHolder(parent.inflate(R.layout.item_lottery_checker, false), fragment)

    override fun onBindViewHolder(holder: LotteryCheckerViewHolder, position: Int) {
        // A position past the end of currentList binds nothing, and the holder keeps whatever it
        // showed before.
        differ.currentList.getOrNull(position)?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int = differ.currentList.size

    fun showProcessing(show: Boolean) {
        showProcessing = show
        notifyItemChanged(0)
    }

    /**
     * clear disposes every pending timer but leaves the container usable, so later binds can still
     * add timers to it.
     */
    fun cleanup() {
        disposables.clear()
    }

    /**
     * Builds the ball row of one child raffle result for a ticket. The first sort orders balls by
     * ballId. The stable second sort then groups them by the index of their set in
     * lottery.ballSets, keeping the ballId order inside each group. A ball whose set is not listed
     * gets index −1 and comes first. A result ball counts as matched when any ticket ball has the
     * same set and value. It also counts when the ticket ball sits in the bonus set, has the same
     * value, and the result ball is in set 1 or in the same set.
     */
    private fun getBalls(
        userTicket: UserTicketItem.Checker,
        resultItem: ResultWithBalls,
        lottery: Lottery
    ): ArrayList<BallItem.Match> {
        // A result with null balls gives an empty row, so no matches and no child prize.
        return (resultItem.balls ?: emptyList())
            .sortedBy { it.ballId }
            .sortedWith(compareBy<ResultBallEntity> { ball -> lottery.ballSets.indexOfFirst { it.id == ball.ballId } })
            .map { resultBall ->
                var match = false
                userTicket.balls.forEach { ticketBall ->
                    val matchCurrent =
                        ticketBall.ballId == resultBall.ballId && ticketBall.value == resultBall.value
                    val matchBonus = if (ticketBall.value == resultBall.value) {
                        lottery.hasBonus && lottery.bonusBallID() == ticketBall.ballId &&
                                (resultBall.ballId == 1 || ticketBall.ballId == resultBall.ballId)
                    } else false
                    if (matchCurrent || matchBonus) {
                        match = true
                    }
                }
                BallItem.Match(
                    match,
                    false,
                    resultBall.value,
                    resultBall.ballId,
                    lottery
                )
            }.toCollection(arrayListOf())
    }

    /**
     * Keeps per-card state between binds: the last shown tickets, the results behind the carousel,
     * the model and the selected result. LayoutContainer lets the synthetic view lookups on
     * containerView cache their views.
     */
    inner class LotteryCheckerViewHolder(
        override val containerView: View,
        val fragment: CheckerFragment
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer,
        ViewHolderProvider<LotteryCheckerItem> {

        /**
         * Refilled by each finished dispatchUserTicketUpdates with the tickets as shown. These
         * tickets feed the next result selection, so their ball ids are the ones as rewritten by
         * the last matching.
         */
        private var userTickets = ArrayList<UserTicketItem.Checker>()
        /**
         * Indexed by the carousel's adapter position in dateSelected, so it must stay in the same
         * order as the carousel adapter's list.
         */
        private var allResults = listOf<ResultCarouselItem>()

        /** Ticket updates run one after another in the order they are asked for; the last one shows. */
        private val ticketUpdates = Mutex()

        /** The timers of the last bind. */
        private var timers = listOf<Disposable>()

        /**
         * Set only by dateSelected. dispatchUserTicketUpdates tests whether it is initialised
         * before matching. The prize breakdown handlers read it directly, so they expect a result
         * to have been selected first.
         */
        lateinit var currentResult: ResultCarouselItem
        lateinit var thisItem: LotteryCheckerItem

        /**
         * Watches the result ball grid without taking its events. Each finger lift anywhere over
         * it opens the prize breakdown, and returning false lets the grid keep handling the touch.
         */
        private val resultBallRecyclerItemOnTouchListener = object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_UP) {
                    listener.onPrizeBreakdownClick(currentResult, thisItem.lottery)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        }
        /**
         * Created once in init and kept for the holder's lifetime. dateSelected swaps its list on
         * each selection.
         */
        private lateinit var resultBallAdapter: ResultBallAdapter

        /**
         * Records where the carousel settled in the adapter-wide previouslySelected.
         */
        private val onScroll = object : CarouselView.OnScrollListener() {
            override fun onScrollEnd(carouselView: CarouselView) {
                previouslySelected = carouselView.currentPosition
            }
        }
        private val onItemSelect = object : CarouselView.OnItemSelectedListener {
            override fun onItemSelected(
                carouselView: CarouselView,
                position: Int,
                adapterPosition: Int,
                adapter: RecyclerView.Adapter<*>
            ) {
                // Launched on the main thread, which the prize lookups that checkForMatchingTickets
                // runs on Dispatchers.Default do not hold.
                fragment.vm.viewModelScope.launch { dateSelected(adapterPosition) }
            }

            override fun onItemDeselected(
                carouselView: CarouselView,
                position: Int,
                adapterPosition: Int,
                adapter: RecyclerView.Adapter<*>
            ) {
            }
        }

        /**
         * Runs once per holder, not per bind. The ball grid wraps centred balls into rows. The
         * carousel flings, snaps to items and uses the scaling transformer. With no item animator,
         * each new ball list appears without change animations.
         */
        init {

            Log.d("InitLot", "LotteryCheckerViewHolder")

            val layoutManager = FlexboxLayoutManager(containerView.context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                alignItems = AlignItems.CENTER
                flexWrap = FlexWrap.WRAP
            }
            containerView.resultBallRecycler.layoutManager = layoutManager
            containerView.resultBallRecycler.itemAnimator = null
            resultBallAdapter =
                ResultBallAdapter()
            containerView.resultCarousel.apply {
                setEnableFling(true)
                clipChildren = false
                setScrollingAlignToViews(true)
                setTransformer(scalingTransformer)
            }
            containerView.resultBallRecycler.adapter = resultBallAdapter

            val spacing = 5
            // Every ball gets 5 px on each side. That leaves 10 px between neighbouring balls and
            // 5 px at the grid's edges.
            containerView.resultBallRecycler.addItemDecoration(CustomItemDecoration(spacing))
            FirebaseCrashlytics.getInstance().setCustomKey("RecyclerView", "Lottery Checker")
        }

        inner class CustomItemDecoration(private val spacing: Int) :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                with(outRect) {
                    top = spacing
                    left = spacing
                    right = spacing
                    bottom = spacing
                }
            }
        }

        /**
         * Hides the top card while editing and sets the editing flag on each ticket object of the
         * model in place. It then sends those tickets through the locked update, so the flag
         * reaches the tickets that get shown.
         */
        suspend fun modifyViewsForEdit(model: LotteryCheckerItem) {
            containerView.checkerTopCard.setVisibility(if (model.isEditing) GONE else VISIBLE)
            model.userTickets.forEach { it.isEditing = model.isEditing }
            dispatchUserTicketUpdates(model.userTickets, model.lottery)
        }

        /**
         * Runs on each rebind of the row, so every listener and adapter is replaced rather than
         * added. A new ticket adapter starts from a copy of this holder's last tickets. For a
         * fresh holder that copy is empty until the launched modifyViewsForEdit dispatches the
         * model's tickets. The timers then select the last result of the carousel.
         */
        override fun bind(model: LotteryCheckerItem) {
            containerView.logo.setImageResource(model.lottery.getLogo())
            containerView.processing3.visibleIf(showProcessing)
            allResults = model.results
            thisItem = model
            containerView.resultCarousel.layoutManager?.setDrawOrder(CarouselView.DrawOrder.FirstBack)
            val resultsAdapter = ResultCarouselAdapter(model.results)
            resultsAdapter.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

            containerView.resultCarousel.adapter = resultsAdapter
            containerView.resultCarousel.setOnScrollListener(onScroll)
            containerView.resultCarousel.setOnItemSelectedListener(onItemSelect)
            containerView.userTicketsRecycler.itemAnimator = null
            with(containerView.userTicketsRecycler) {
                // Keeps the adapter's starting list in ticket id order, the same order every
                // dispatch produces.
                if (userTickets.size > 1)
                    userTickets.sortWith(Comparator { first, second -> compareValues(first.id, second.id) })
                adapter = UserTicketAdapter(
                    model.lottery,
                    listener,
                    fragment
                ).apply {
                    // A copy, as each ticket update refills the holder's list while the adapter
                    // diffs against the list it was given.
                    differ.submitList(
                        ArrayList(this@LotteryCheckerViewHolder.userTickets)
                    )
                }
                layoutManager = LinearLayoutManager(containerView.context)
            }

            // viewModelScope runs on the main dispatcher, so the view changes in the update happen
            // on the main thread. The mutex queues this update behind any update already running
            // for this holder.
            fragment.vm.viewModelScope.launch { modifyViewsForEdit(model) }

            // Clamped to the last index. With 5 results, position 3 moves to 4, and position 4
            // stays at 4.
            containerView.nextResult.setOnClickListener {
                containerView.resultCarousel.smoothScrollToPosition(
                    min(
                        containerView.resultCarousel.getCurrentPosition() + 1,
                        model.results.size - 1
                    )
                )
            }
            // Clamped at 0, so pressing it on the first result keeps the carousel where it is.
            containerView.previousResult.setOnClickListener {
                containerView.resultCarousel.smoothScrollToPosition(
                    max(
                        containerView.resultCarousel.getCurrentPosition() - 1,
                        0
                    )
                )
            }

            // Each bind replaces the holder's two timers in the adapter-wide disposables, which
            // cleanup releases. The second one selects the last result again after 500 ms.
            timers.forEach { disposables.remove(it) }
            // CompositeDisposable.remove also disposes what it removes. A rebind inside 500 ms
            // therefore cancels the earlier bind's pending timers before they can act on the old
            // model.
            val timerDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    containerView.resultCarousel.scrollToPosition(model.results.size - 1)
                    (containerView.resultCarousel.adapter as ResultCarouselAdapter).selectAt(model.results.size - 1)
                }
            val selectDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    (containerView.resultCarousel.adapter as ResultCarouselAdapter).selectAt(model.results.size - 1)
                }
            timers = listOf(timerDisposable, selectDisposable)
            disposables.addAll(timerDisposable, selectDisposable)
        }

        /**
         * Called with the carousel's adapter position for the selected result. It shows that
         * result's balls and updates the arrows. With 5 results, position 4 hides next and
         * position 0 hides previous, and with a single result both are hidden. It then records the
         * result and re-matches the tickets. currentResult is set before the dispatch because the
         * matching reads it.
         */
        suspend fun dateSelected(pos: Int) {
            val item = allResults[pos]

            Log.i("SELECTED", "${item.resultDate} select at pos $pos")

            resultBallAdapter.differ.submitList(item.ballsInSetOrder())

            val carousel = containerView.resultCarousel
            // With no carousel adapter the count is taken as 1, so only position 0 counts as the
            // last one.
            val adapterItemCount = carousel?.adapter?.itemCount ?: 1
            if (pos == adapterItemCount - 1) {
                containerView.nextResult.setVisibility(INVISIBLE)
            } else {
                containerView.nextResult.setVisibility(VISIBLE)
            }
            if (pos == 0) {
                containerView.previousResult.setVisibility(INVISIBLE)
            } else {
                containerView.previousResult.setVisibility(VISIBLE)
            }

            currentResult = item
            // The holder's list is empty after a fresh bind, so the model's own tickets are
            // matched then.
            val newTickets = userTickets.ifEmpty { thisItem.userTickets }
            dispatchUserTicketUpdates(newTickets, currentResult.lottery)

            // The handler reads currentResult when clicked, not when set, so it follows later
            // selections without being set again.
            containerView.prizeBreakdown.setOnClickListener {
                listener.onPrizeBreakdownClick(currentResult, thisItem.lottery)
            }

            // Removing the listener first keeps exactly one copy registered, however often results
            // get selected.
            containerView.resultBallRecycler.removeOnItemTouchListener(
                resultBallRecyclerItemOnTouchListener
            )
            containerView.resultBallRecycler.addOnItemTouchListener(
                resultBallRecyclerItemOnTouchListener
            )
        }

        /**
         * Re-matches the model's tickets against the current selection. It then stops if any
         * tickets exist; with none, it hides the shadow and re-applies edit mode to the card.
         */
        suspend fun updateUserTickets(model: LotteryCheckerItem) {
            dispatchUserTicketUpdates(model.userTickets, model.lottery)

            if (model.userTickets.isNotEmpty())
                return
            containerView.shadow.setVisibility(GONE)
            modifyViewsForEdit(model)
        }

        /**
         * Only one update per holder runs at a time. The lock is held through the suspending prize
         * lookups, so a queued update starts only after the previous one has updated the adapter
         * and the holder's list. The sorted list goes to the ticket adapter first; the holder's
         * list is then replaced, and the recycler and shadow show only when tickets exist.
         */
        suspend fun dispatchUserTicketUpdates(
            newItems: List<UserTicketItem.Checker>,
            lottery: Lottery
        ) = ticketUpdates.withLock {
            val tempList: ArrayList<UserTicketItem.Checker> = arrayListOf()
            // Before any result of this lottery is selected (a recycled holder keeps another
            // lottery's), tickets are shown as entered, with no matching or prizes. Otherwise a
            // copy is matched, as a rebind may reorder the list during the prize lookups.
            if (!::currentResult.isInitialized || currentResult.lottery != lottery)
                tempList.addAll(newItems)
            else {
                tempList.clear()
                tempList.addAll(
                    checkForMatchingTickets(
                        newItems.toList(),
                        currentResult.balls,
                        lottery
                    )
                )
            }

            if (tempList.size > 1)
                // Matching keeps input order and the model's tickets may be in any order, so the
                // list is sorted by id before display.
                tempList.sortBy { it.id }

            (containerView.userTicketsRecycler.adapter as UserTicketAdapter).update(
                tempList
            )
            userTickets.clear()
            userTickets.addAll(tempList)
            containerView.userTicketsRecycler.displayIfNotEmpty(userTickets)
            containerView.shadow.displayIfNotEmpty(userTickets)
        }

        /**
         * Returns one checked ticket per input ticket, in input order. Each ticket is checked in
         * steps: its balls are matched against the winning balls, its match pattern turns into a
         * prize text through the repository, the text is cleared for days the ticket does not
         * play, and wins in the result's child raffles are counted. Each prize lookup suspends, so
         * the tickets are checked one after another.
         */
        suspend fun checkForMatchingTickets(
            currentItems: List<UserTicketItem.Checker>,
            winningBalls: List<BallItem.Result>,
            lottery: Lottery
        ): ArrayList<UserTicketItem.Checker> {
            val matchingTickets = ArrayList<UserTicketItem.Checker>()

            currentItems.forEach { userTicketItem ->
                val matchedBalls: ArrayList<BallItem.Match> = arrayListOf()
                userTicketItem.balls.forEach { userTicketBall ->

                    // Ball id 2 is matched as ball id 1
                    var ballId = when (userTicketBall.ballId) {
                        2 -> 1
                        else -> userTicketBall.ballId
                    }

                    // −1 when the lottery has no multiplier set, so no ball counts as a
                    // multiplier.
                    val multiplierSetId =
                        lottery.ballSets.firstOrNull { it.isMultiplier }?.id ?: -1

                    var match = false
                    winningBalls.forEach { winningBall ->

                        val ballMatches = winningBall.ballId == ballId

                        // For that lottery, a drawn ball in set 260 matches any ticket ball of
                        // equal value, whatever set the ticket ball is in.
                        val matchesOnValueAlone =
                            winningBall.lottery.id == LotteryID.JerseyCash5.rawValue && winningBall.ballId == 260

                        val matchCurrent =
                            winningBall.value == userTicketBall.value && (ballMatches || matchesOnValueAlone)

                        val matchBonus = if (winningBall.value == userTicketBall.value) {
                            lottery.hasBonus && lottery.bonusBallID() == winningBall.ballId &&
                                    (ballId == 1 || ballMatches)
                        } else false

                        Log.d(
                            "BonusCheck",
                            "${winningBall.value == userTicketBall.value}, ${lottery.hasBonus}, ${lottery.bonusBallID()}, ${userTicketBall.ballId}, ${winningBall.ballId == 1}, $ballMatches"
                        )

                        if (matchCurrent || matchBonus) {
                            ballId = winningBall.ballId
                            match = true
                        }
                    }
                    // Multiplier balls are never shown as matched, but they stay in the list for
                    // the multiplier checks below.
                    matchedBalls.add(
                        BallItem.Match(
                            if (multiplierSetId == userTicketBall.ballId) false else match,
                            userTicketBall.isEditing,
                            userTicketBall.value,
                            ballId,
                            userTicketBall.lottery
                        )
                    )
                }

                val multiplierSetId =
                    lottery.ballSets.firstOrNull { it.isMultiplier }?.id ?: -1
                // True when some kept ball still carries the multiplier set id, which feeds the
                // lookup of the match pattern.
                val hasMultiplier =
                    matchedBalls.filter { it.ballId == multiplierSetId }.size > 0
                val prizeMatchConfig =
                    matchedBalls.getPrizeMatchConfig(
                        lottery,
                        hasMultiplier
                    )


                // Only the repository call leaves the caller's thread. The code after it resumes
                // on the caller's dispatcher, which is main when launched from this holder.
                val prizes = withContext(Dispatchers.Default) {
                    lotteryRepository.getPrizesForResult(
                        currentResult.result,
                        prizeMatchConfig
                    )
                }

                // Only whether this is null is used below: whether the ticket has a multiplier
                // ball at all.
                val multiBall = userTicketItem.balls.firstOrNull{ it.ballId == multiplierSetId}
                val multiCheck = if (multiBall == null)
                    null
                else {
                    multiBall.value?.toInt()
                }

                // For lotteries that multiply by hand, the drawn multiplier ball's value goes to
                // the prize lookup. Otherwise null goes there.
                val manualMultiplier = if(lottery.multiplyManually){
                    val manualBall = winningBalls.firstOrNull { it.ballId == multiplierSetId }
                    manualBall?.value?.toInt()
                } else
                    null

                var prize = getCorrespondingPrize(
                    prizeMatchConfig,
                    prizes,
                    multiCheck != null,
                    manualMultiplier,
                    lottery.multiplicationExclusionIds
                )


                // && binds tighter than ||, so for Florida Lotto the prize is always recomputed
                // with the alternative match config, and for its Double Play only when no prize was
                // found above.
                if (lottery.id == Lottery.Florida.id || lottery.id == Lottery.FloridaDouble.id && prize == null) {
                    // The value of the ticket's ball in set 184, or 2 when it has none. Results
                    // whose revision id parses to 10 get 0 here instead.
                    val power =
                        matchedBalls.firstOrNull { it.ballId == 184 }?.value
                            ?.toInt() ?: 2

                    val isOld = (currentResult.result.revisionId?.toInt() ?: 0) == 10

                    prize = getCorrespondingPrize(
                        getFloridaMatchConfig(
                            matchedBalls,
                            lottery,
                            if (isOld) 0 else power
                        ),
                        prizes,
                        false,
                        null,
                        lottery.multiplicationExclusionIds
                    )
                }

                // An empty string means no prize is shown. For Hotpicks the amount is kept only
                // when every ticket ball matched; 5 balls with 4 matches gives "". A specific
                // prize text replaces the amount, and it applies even after that clearing.
                var prizeString = ""
                if (prize != null) {
                    prizeString = getPrizeDisplay(
                        lottery.id,
                        prize.id,
                        prize.amount,
                        prize.currency,
                        lottery.useDecimalPlaces
                    )
                    if (lottery.isHotpicks) {
                        val ticketBallCount = userTicketItem.balls.size
                        val matched = matchedBalls.filter { it.match }.size
                        if (ticketBallCount != matched)
                            prizeString = ""
                    }
                    prize.specificPrize?.let { spec ->
                        prizeString = spec
                    }
                }


                // A match pattern with no prize text still shows "Win", except for Hotpicks.
                if (prizeString == "" && prizeMatchConfig != null && !lottery.isHotpicks)
                    prizeString = "Win"

                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A ticket whose
                // days lack the result's weekday loses any prize text, "Win" included, and is
                // flagged as excluded.
                val calendar = Calendar.getInstance()
                calendar.time = currentResult.result.resultDate
                val excludeDay = !userTicketItem.days.contains(calendar[Calendar.DAY_OF_WEEK])
                if (excludeDay)
                    prizeString = ""

                // total counts every child result, secondResultsWins counts those with a prize,
                // and cLotteryName ends up as the last child's raffle name. single needs exactly
                // one raffle with each child's lottery id.
                val secondaryResults = currentResult.childResults

                var secondResultsWins = 0
                var cLotteryName = ""
                var total = 0

                if (secondaryResults.isNotEmpty()) {
                    Log.d("ChildResults", secondaryResults.toString())

                    total = secondaryResults.size

                    secondaryResults.forEach { childResult ->
                        val cLottery = LotteryList.raffles.single { item ->
                            item.id == childResult.result.lotteryId
                        }
                        cLotteryName = cLottery.localisedName()

                        val childBalls = getBalls(
                            userTicketItem,
                            childResult,
                            cLottery
                        )

                        val secondMatchConfig =
                            childBalls.getPrizeMatchConfig(
                                cLottery,
                                false
                            )

                        // Every child is checked against the parent result's one childPrizes list,
                        // with the parent lottery's exclusion ids.
                        val winningTicket = getCorrespondingPrize(
                            secondMatchConfig,
                            currentResult.childPrizes,
                            false,
                            null,
                            lottery.multiplicationExclusionIds
                        )

                        if (winningTicket != null)
                            secondResultsWins++
                    }
                }

                // A new ticket object that copies the input's fields, with the matched balls in
                // place of the entered ones and with the prize text, excluded flag and child
                // raffle counts added.
                matchingTickets.add(
                    UserTicketItem.Checker(
                        userTicketItem.id,
                        userTicketItem.name,
                        matchedBalls,
                        prizeString,
                        userTicketItem.isEditing,
                        userTicketItem.lotteryId,
                        userTicketItem.generated,
                        userTicketItem.days,
                        excludeDay,
                        cLotteryName,
                        secondResultsWins,
                        total
                    )
                )
            }
            return matchingTickets
        }
    }
}
