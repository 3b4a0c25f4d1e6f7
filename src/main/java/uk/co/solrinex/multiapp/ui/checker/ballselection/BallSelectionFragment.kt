/*
 * Lets the user pick a lottery from a carousel, choose balls and draw days for it, and then save a
 * new ticket, update an edited one, or run a quick check. Selection configs come from an
 * activity-scoped SharedViewModel, and each time they arrive observeVm rebuilds the carousel, the
 * ball grid and the day filters. Choosing a carousel item changes selectedLottery, and that picks
 * which config drives the grid and filters. Most config-dependent methods return early until
 * configs is set. Edit mode comes from a positive ticket id argument, and the ticket loaded by the
 * fragment's own view model then marks balls as selected or disabled.
 */
package uk.co.solrinex.multiapp.ui.checker.ballselection

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gtomato.android.ui.widget.CarouselView
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_ball_selection.view.*
import kotlinx.coroutines.runBlocking
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.LotteryCarouselItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.SharedViewModel
import uk.co.solrinex.multiapp.ui.checker.main.navigateSafe
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.isMainBallId
import uk.co.solrinex.multiapp.util.startFadeAnimation

class BallSelectionFragment :
    BaseFragment<BallSelectionViewModel>(R.layout.fragment_ball_selection) {

    /**
     * Reset to zero each time the ball grid is rebuilt in initialiseBallSelection.
     */
    var retry = 0
    private lateinit var sharedViewModel: SharedViewModel
    private lateinit var items: List<LotteryCarouselItem>
    private lateinit var configs: List<BallSelectionViewModel.SelectionConfig>
    private lateinit var selectedLottery: Lottery
    private var editing = false
    private var editedLottery: Lottery? = null
    private var ticketId = 0L
    private var quickCheck = false
    private var ballValidity: List<Boolean> = emptyList()
    /**
     * Last beforePos seen by the carousel scroll listener, so a vibration fires once per change of
     * position rather than on every scroll callback.
     */
    var previouslySelected: Int = 0

    private val onScroll = object : CarouselView.OnScrollListener() {
        override fun onScrolled(
            view: CarouselView,
            beforePos: Int,
            afterPos: Int,
            offset: Float
        ) {
            super.onScrolled(view, beforePos, afterPos, offset)
            if (previouslySelected != beforePos) {
                // A 3 ms vibration acts as a tick each time the carousel moves past an item.
                previouslySelected = beforePos
                (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(3L)
            }
        }
    }

    private val onItemSelect = object : CarouselView.OnItemSelectedListener {
        override fun onItemSelected(
            carouselView: CarouselView,
            pos: Int,
            adapterPosition: Int,
            adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        ) {
            // items is indexed by adapter position, so the adapter position is what gets passed
            // on, not pos.
            lotterySelected(adapterPosition)
        }

        override fun onItemDeselected(
            carouselView: CarouselView,
            pos: Int,
            adapterPosition: Int,
            adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        ) {
        }
    }

    /**
     * Guards against reading the lateinit configs before the first emission of
     * sharedViewModel.config.
     */
    private val configsInitialised: Boolean get() = this::configs.isInitialized

    private val dayFilterListener = object : onDayFilterChange {
        override fun onChange(day: Int, selected: Boolean) {
            if (!configsInitialised) return
            // The === match works because selectedLottery is always taken from the same Lottery
            // objects that the configs hold; single throws if no config or more than one config
            // matches.
            val config = configs.single { it.lottery === selectedLottery }
            // selectedDays is the same list the DayFilterAdapter was given, so changing it here
            // also changes what the adapter and saveTicket see.
            if (selected && !config.selectedDays.contains(day))
                config.selectedDays.add(day)
            else
                config.selectedDays.remove(day)
            setSaveTicketState()
        }
    }

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp)
            .appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity, so this instance and its editTicket are shared with the other
        // checker screens.
        sharedViewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
        quickCheck = arguments?.getBoolean(getString(R.string.argument_quick_check)) ?: false
        // Only quick check asks the shared view model to load data here.
        if (quickCheck) sharedViewModel.loadData()
        observeVm()
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Ball Selection")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun observeVm() {
        sharedViewModel.config.observe(viewLifecycleOwner) { configs ->
            items = configs.map { it.lottery }.map { LotteryCarouselItem(it) }
            // The edited lottery goes first so that it becomes the selected one
            if (editing)
                // sortedBy on a Boolean puts false first, and the sort is stable, so editing B in
                // [A, B, C] gives [B, A, C]; B becomes the first item and so the selected one.
                items = items.sortedBy { it.lottery.id != editedLottery?.id }
            items.firstOrNull()?.lottery?.let {
                selectedLottery = it
                if (!editing) setTitleText(it.localisedName())
            } ?: run {
                if (!editing) setTitleText("")
            }
            requireView().lotteriesCarousel.apply {
                adapter = LotteriesCarouselAdapter(items)
                // Infinite scrolling is only turned on when there are more than two lotteries.
                if (items.count() > 2) setInfinite(true)
                setOnScrollListener(onScroll)
                setOnItemSelectedListener(onItemSelect)
            }
            // Must be set before the calls below, because each of them returns early while configs
            // is uninitialised.
            this.configs = configs
            initialiseBallSelection()
            initialiseDayFilters()
            // The ticket is requested again here because an earlier loadExistingTicket would have
            // returned early if configs had not yet arrived.
            sharedViewModel.editTicket?.let {
                vm.loadTicket(it)
                Log.d("Edit", it.toString())
            } ?: run {
                Log.d("Edit", "No ticket")
            }
            requireView().rootScroll?.let {
                // Posted 20 ms later so the scroll reset runs after the new adapters have laid
                // out.
                Handler(Looper.getMainLooper()).postDelayed({
                    it.scrollTo(0, 0)
                }, 20L)
            }
        }

        // Each ticket loaded by vm.loadTicket marks its balls and days on the matching config.
        vm.editTicket.observe(viewLifecycleOwner) {
            loadExistingTicket(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().lotteriesCarousel.apply {
            setEnableFling(true)
            setClipChildren(false)
            setExtraVisibleChilds(4)
            setScrollingAlignToViews(true)
        }
        requireView().selectionRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().saveTicket.setOnClickListener { saveTicket() }
        requireView().resetTicket.setOnClickListener { resetTicket() }
        // The if covers only this apply block, so in quick check the day filter list gets no
        // layout manager or margins.
        if (!quickCheck)
        requireView().dayFiltersRecyclerView.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            addItemDecoration(MarginItemDecoration(5, 5, 5, 5, true))
        }
        requireView().rootScroll.smoothScrollTo(0,0)
        ticketId = arguments?.getLong(getString(R.string.argument_ticket_id), 0) ?: 0
        // A positive ticket id means an existing ticket is being edited; 0 (the default) means a
        // new ticket.
        if (ticketId > 0) {
            editing = true
            editedLottery = arguments?.getSerializable(getString(R.string.argument_lottery)) as Lottery
            sharedViewModel.editTicket?.let {
                vm.loadTicket(it)
                Log.d("Edit", it.toString())
            } ?: run {
                Log.d("Edit", "No ticket")
            }

        }
    }

    /**
     * A ball counts as on the ticket only when both its value and its ballId match.
     */
    private fun loadExistingTicket(ticket: UserTicketItem.Checker) {
        if (!configsInitialised) return
        configs.find { it.lottery.id == editedLottery?.id }?.mainBallItems?.forEach {
            if (ticket.balls.any { b -> b.value == it.value && b.ballId == it.ballId }) {
                it.isSelected = true
            } else if (editedLottery?.isHotpicks == true) {
                if (ticket.balls.count() == configs.find { it.lottery.id == editedLottery?.id }?.mainBallQuantity) {
                    it.isDisabled = true
                }
            } else {
                it.isDisabled = true
            }
        }

        configs.find { it.lottery.id == editedLottery?.id }?.specialBallItems?.forEach {
            if (ticket.balls.any { b -> b.value == it.value && b.ballId == it.ballId }) {
                it.isSelected = true
            } else {
                it.isDisabled = true
            }
        }

        // A copy of the list, so later day toggles do not change ticket.days.
        configs.find { it.lottery.id == editedLottery?.id }?.selectedDays = ArrayList(ticket.days)

        // Passing the ticket makes setSaveTicketState enable saving at once instead of counting
        // the bound rows.
        initialiseBallSelection(ticket)
        initialiseDayFilters()

        requireView().ticketName.setText(ticket.name ?: "")
        // With no ticket name, the title falls back to the default editing name built from the
        // lottery name.
        setTitleText(ticket.name ?: String.format(getString(R.string.screens_ballSelection_editingTicketDefaultName),editedLottery?.localisedName()))
    }

    fun lotterySelected(position: Int) {
        items[position].let {
            // The identity check means selecting the lottery that is already shown does not
            // rebuild the grid or reset the scroll.
            if (selectedLottery !== it.lottery) {
                selectedLottery = it.lottery
                // The new title is set inside the fade callback, 250 ms into the animation.
                requireView().title.startFadeAnimation(250) {
                    setTitleText(it.lottery.localisedName())
                }
                initialiseBallSelection()
                initialiseDayFilters()
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        // Caught because the view may be gone by the time the delayed scroll runs.
                        requireView().rootScroll.scrollTo(0, 0)
                    } catch (e: Exception) {

                    }

                }, 20L)

            }
        }
    }

    private fun initialiseDayFilters() {
        if (!configsInitialised) return
        val config = configs.single { it.lottery === selectedLottery }
        requireView().dayFiltersRecyclerView.apply {
            // Passing config.selectedDays itself (not a copy) is what lets dayFilterListener's
            // edits reach the config.
            adapter = DayFilterAdapter(
                selectedLottery.drawDays,
                dayFilterListener,
                config.selectedDays
            )
        }

        requireView().dayFiltersRecyclerView.adapter?.notifyDataSetChanged()
    }

    private fun initialiseBallSelection(editTicket: UserTicketItem.Checker? = null) {
        if (!configsInitialised) return
        if (quickCheck) {
            requireView().ticketName.visibility = View.GONE
            requireView().saveTicket.setText(R.string.screens_ballSelection_quickCheck)
        } else {
            requireView().saveTicket.setText(R.string.screens_ballSelection_saveTicket)
        }
        // While editing, the carousel is hidden, so the ticket's lottery cannot be changed.
        if (editing) requireView().lotteryCarouselLayout.visibility = View.GONE
        val config = configs.single { it.lottery === selectedLottery }
        requireView().selectionRecycler.apply {
            adapter = BallSelectionGridAdapter(
                config,
                listener,
                config.mainBallQuantity,
                -1,
                requireContext(),
                requireActivity(),
                editTicket
            )
        }
        // With no ticket this passes false and disables saving; with a ticket it passes true and
        // enables it.
        setSaveTicketState(editTicket != null)

        retry = 0
    }

    private fun setTitleText(name: String) {
        // The editing or adding format string is chosen from the editing flag, and the name is put
        // into it.
        val title = String.format(
            getString(
                if (editing)
                    R.string.screens_ballSelection_editingTicket
                else
                    R.string.screens_ballSelection_addTicket
            ), name
        )
        Log.i("SET TITLE", "setting to " + title)
        requireView().title.text = title
    }

    private fun setSaveTicketState(override: Boolean? = null) {
        if (!configsInitialised) return
        val config = configs.single { it.lottery === selectedLottery }
        val ballsValid = mutableListOf<Boolean>()
        // A non-null override sets the button state directly and skips the per-row checks.
        override?.let {
            requireView().saveTicket.toggleEnabled(it, R.color.colorPrimary)
            requireView().saveTicket.alpha = 1F
            return
        }
        // Only rows whose grid view holders are bound are checked; an unbound or optional row adds
        // no entry.
        config.ballItems.forEachIndexed { index, item ->
            if (!item.isOptional) ((requireView().selectionRecycler.findViewHolderForAdapterPosition(
                index
            ) as? BallSelectionGridAdapter.BallSelectionGridViewHolder)?.containerView
                ?.findViewById<RecyclerView>(R.id.mainBallRecycler)?.adapter as BallSelectionAdapter?)?.let { adapter ->

                val ballsSelected = adapter.items.count { it.isSelected }
                // Hotpicks needs at least one ball in each checked row; MAWheelOfLuck needs
                // pickMin main balls and counts as invalid without a pickMin; other lotteries need
                // the ball set's pickMin or, failing that, the row quantity; for example, quantity
                // 5 with 4 selected is invalid.
                if (selectedLottery.isHotpicks) ballsValid.add(ballsSelected > 0) else {
                    if (arrayOf(LotteryID.MAWheelOfLuck.rawValue)
                            .contains(selectedLottery.id)
                    ) {
                        selectedLottery.pickMin?.let { pickMin ->
                            val mainBallsSelected = adapter.items.count {
                                it.isSelected
                                        && it.ballId.isMainBallId(selectedLottery)
                            }
                            ballsValid.add(mainBallsSelected >= pickMin)

                        } ?: ballsValid.add(false)
                    } else
                        ballsValid.add(
                            ballsSelected >= (item.lottery.ballSets.find { it.id == item.ballId }?.pickMin
                                ?: item.quantity)
                        )
                }
            }
        }
        // Save is enabled when no checked row is invalid, which includes the case where no row was
        // checked at all.
        requireView().saveTicket.toggleEnabled(ballsValid.contains(false).not(), R.color.colorPrimary)
        requireView().saveTicket.alpha = 1F
    }

    private fun resetTicket() {
        if (!configsInitialised) return
        // Only bound rows are cleared, and their nested adapters are redrawn.
        configs.singleOrNull { it.lottery === selectedLottery }?.let {
            it.ballItems?.forEachIndexed { index, item ->
                ((requireView().selectionRecycler.findViewHolderForAdapterPosition(
                    index
                ) as? BallSelectionGridAdapter.BallSelectionGridViewHolder)?.containerView
                    ?.findViewById<RecyclerView>(R.id.mainBallRecycler)?.adapter as? BallSelectionAdapter)?.apply {
                    items.forEach {
                        it.isDisabled = false
                        it.isSelected = false
                    }
                    notifyDataSetChanged()
                }
            }
        }

        // Saving is disabled after a reset, because no balls remain selected.
        setSaveTicketState(false)
        requireView().rootScroll.smoothScrollTo(0, 0)
    }

    /**
     * Rows report here when their selection changes; valid goes to setSaveTicketState as an
     * override, and null makes it recount the rows.
     */
    private val listener = object : OnDisabilityStateChange {
        override fun onChange(valid: Boolean?, index:Int, doScroll:Boolean) {
            val config = configs.single { it.lottery === selectedLottery }
            val totalLines = config.ballItems.count()
            // The scroll target is in proportion to the row's place in the grid; for index 1 of 4
            // rows, 2 / 4 = 0.5, so the scroll goes to half of rootScroll's height.
            val percentIndex = (index+1).toDouble().div(totalLines)
            Log.d("ScrollHeight", requireView().selectionRecycler.height.toString() + ", ${percentIndex}, ${index+1}, ${totalLines}")
            if(doScroll)
                requireView().rootScroll.smoothScrollTo(0,
                    percentIndex.times(requireView().rootScroll.height).roundToInt())
            setSaveTicketState(valid)
        }
    }

    /**
     * Implemented by listener, which the ball grid adapter receives in initialiseBallSelection.
     */
    interface OnDisabilityStateChange {
        fun onChange(valid: Boolean?, index:Int, doScroll:Boolean)
    }

    /**
     * Hides the soft keyboard from the window that holds the given view.
     */
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun saveTicket() {
        if (!configsInitialised) return
        // Filled below from the selected items of each bound row's nested adapter.
        val ticketBalls = emptyList<BallItem.UserTicket>().toMutableList()
        val config = configs.single { it.lottery === selectedLottery }
        // Items with ballId 2 are not collected; each other row is read at its own grid position.
        // Only positions below the grid's item count whose view holders are bound contribute balls.
        config.ballItems.withIndex().filterNot { it.value.ballId == 2 }.forEach { (index, item) ->

            if (index < (requireView().selectionRecycler.adapter?.itemCount ?: 0)) {
                ((requireView().selectionRecycler.findViewHolderForAdapterPosition(index) as? BallSelectionGridAdapter.BallSelectionGridViewHolder)
                    ?.containerView?.findViewById<RecyclerView>(R.id.mainBallRecycler)?.adapter as? BallSelectionAdapter)
                    ?.items?.let {
                        ticketBalls.addAll(it.filter { it.isSelected })
                    }
            }
        }
        hideKeyboardFrom(requireActivity(), requireView().saveTicket)
        // Cleared so that later visits to this screen do not reload this ticket in observeVm or
        // onViewCreated.
        sharedViewModel.editTicket = null
        val days = configs.first { it.lottery === selectedLottery }.selectedDays
        if (quickCheck) {
            val quickCheckName = String.format(getString(R.string.screens_ballSelection_editingTicketDefaultName),selectedLottery.localisedName())
            vm.setQuickCheckTicket(selectedLottery, quickCheckName, ticketBalls)


            // Blocks until the shared selection is set, so the quick check screen finds the ticket
            // as soon as it opens.
            runBlocking {
                sharedViewModel.selectTicket(null, "", ticketBalls, days)
            }
            view?.findNavController()
                ?.navigateSafe(R.id.showQuickCheck, Bundle().apply {
                    putBoolean(getString(R.string.argument_quick_check), true)
                    putSerializable(resources.getString(R.string.argument_lottery), selectedLottery)
                })
        } else {
            // An empty name field is stored as a null name.
            val ticketName = if (requireView().ticketName.text.isNotEmpty())
                requireView().ticketName.text.toString()
            else
                null

            // The screen is popped once the ticket is stored, so the checker shown next reads it.
            if (editing)
                // The shared view model gets the same id, name, balls and days once the fragment's
                // view model has stored the update.
                vm.updateTicket(ticketId, ticketName, ticketBalls, days) {
                    sharedViewModel.updateTicket(ticketId, ticketName, ticketBalls, days)
                    findNavController().popBackStack()
                }
            else
                vm.saveTicket(selectedLottery.id, ticketName, ticketBalls, days) { savedTicketId ->
                    sharedViewModel.updateTicket(savedTicketId, ticketName, ticketBalls, days)
                    findNavController().popBackStack()
                }
        }
    }

    /**
     * Implemented by dayFilterListener, which DayFilterAdapter calls when a day is toggled.
     */
    interface onDayFilterChange {
        fun onChange(day: Int, selected: Boolean)
    }
}
