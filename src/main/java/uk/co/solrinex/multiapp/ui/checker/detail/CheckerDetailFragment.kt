/*
 * Shows the outcome of checking one lottery ticket: the ticket's balls in a grid and a list of
 * per-draw match results. Lottery, ticket id, quick-check flag and default ticket name come from
 * the fragment arguments. The ticket and draw results come from an activity-scoped SharedViewModel
 * and are passed to this screen's view model through loadTicket. The view model's model LiveData
 * then fills the draw list, stores the full and winning lists for the toggle switch, and hides the
 * progress bar.
 */
package uk.co.solrinex.multiapp.ui.checker.detail

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.model.items.ResultCheckItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.SharedViewModel
import uk.co.solrinex.multiapp.ui.checker.main.BallMatchAdapter
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.toPx
import kotlin.math.max
import kotlin.math.min

class CheckerDetailFragment : BaseFragment<CheckerDetailViewModel>(R.layout.fragment_checker_detail){

    private lateinit var lottery: Lottery
    private var ticketId: Long = 0L
    /**
     * Cached from the latest model so the switch can swap lists without reloading; both stay null
     * until the first model arrives.
     */
    private var allResults: List<ResultCheckItem>? = null
    private var winningResults: List<ResultCheckItem>? = null

    private lateinit var sharedViewModel: SharedViewModel
    private lateinit var defaultTicketName: String
    private var quickCheck = false

    var isDisabled = false

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Checker Detail")

        // Scoped to the activity, so the ticket and results set by the other checker screens are
        // the same LiveData instances observed here.
        sharedViewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)

        // The arguments bundle is required: if it is null these casts throw, so the caller must
        // always supply it.
        ticketId = arguments?.getLong(resources.getString(R.string.argument_ticket_id)) as Long
        lottery = arguments?.getSerializable(resources.getString(R.string.argument_lottery)) as Lottery
        quickCheck = arguments?.getBoolean(getString(R.string.argument_quick_check), false) as Boolean
        // Without a name argument, the default is built by formatting the localised lottery name
        // into the editing-ticket template.
        defaultTicketName = arguments?.getString(resources.getString(R.string.argument_ticket_default_name))
                ?: String.format(getString(R.string.screens_ballSelection_editingTicketDefaultName), lottery.localisedName())

        // Registered here with the fragment itself as owner, not the view lifecycle owner used in
        // onViewCreated.
        observeVm()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val drawRecycler = requireView().findViewById<RecyclerView>(R.id.drawRecycler)
        // The adapter receives whatever shared ticket exists at this moment, possibly null; later
        // results reach it through update and submitList.
        drawRecycler.adapter = DrawCheckAdapter(sharedViewModel.ticket.value as UserTicketItem.Checker?, lottery)

        val size = 40.toPx()
        val adapter = BallMatchAdapter(size)
        requireView().findViewById<RecyclerView>(R.id.ticketBallRecycler).adapter = adapter

        // Each new shared result set reloads the current shared ticket in the view model; with no
        // ticket nothing is loaded and the progress bar stays visible.
        sharedViewModel.sharedResults.observe(viewLifecycleOwner){ results ->
            if (quickCheck){
                val ticket = sharedViewModel.ticket.value as UserTicketItem.Checker?
                if (ticket != null){
                    Log.d("Deta", "Loading ticket")
                    vm.loadTicket(ticket, lottery, results)
                }
            }
            else{
                val ticket = sharedViewModel.ticket.value as UserTicketItem.Checker?
                ticket?.let{
                    vm.loadTicket(it, lottery, results)
                }
            }
        }

        // Stays visible until the first model emission in observeVm hides it.
        requireView().findViewById<ProgressBar>(R.id.detailProcessing).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.logo).setImageResource(lottery.getLogo())

        requireView().findViewById<RecyclerView>(R.id.ticketBallRecycler).run{
            // Span 7 is only a starting value, because updateTicketRecycler replaces the layout
            // manager with one sized to the ticket.
            layoutManager = GridLayoutManager(requireContext(), 7)
            addItemDecoration(MarginItemDecoration(5,5,5,5))
        }

        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)

        requireView().findViewById<RecyclerView>(R.id.drawRecycler).run{
            addItemDecoration(divider)
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Hidden until results arrive. Checked shows the winning results and unchecked shows all
        // results, with a null list submitted as empty.
        requireView().findViewById<Switch>(R.id.toggleWinningResults).visibility = View.GONE
        requireView().findViewById<Switch>(R.id.toggleWinningResults).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) (requireView().findViewById<RecyclerView>(R.id.drawRecycler).adapter as DrawCheckAdapter).differ.submitList(winningResults ?: listOf())
            else (requireView().findViewById<RecyclerView>(R.id.drawRecycler).adapter as DrawCheckAdapter).differ.submitList(allResults ?: listOf())
        }

        // The build flag sets the initial visibility; a true value from vm.isDisabled can still
        // hide the button later.
        if (BuildConfig.showHowToClaim)requireView().findViewById<RoundedButton>(R.id.howToClaim).visibility = View.VISIBLE
        else requireView().findViewById<RoundedButton>(R.id.howToClaim).visibility = View.GONE
        requireView().findViewById<RoundedButton>(R.id.howToClaim).setOnClickListener {
            (activity as MainActivity).launchHowToClaim()
        }

        // Run once for the ticket already present, then again on every change to the shared
        // ticket.
        updateTicketRecycler()
        sharedViewModel.ticket.observe(viewLifecycleOwner){
            updateTicketRecycler()
        }

        Log.d("DetailR", vm.model.value.toString())
    }

    /**
     * Rebuilds the ticket grid from the shared ticket and returns early when there is none.
     * Multiplier set ids come from the first ball's lottery, and the span counts the remaining
     * balls clamped to 1..7. For example, 6 main balls plus 1 multiplier gives 6, 0 balls gives 1,
     * and 10 gives 7.
     */
    fun updateTicketRecycler() {
        val ticket = sharedViewModel.ticket.value as UserTicketItem.Checker? ?: return
        val recycler = requireView().findViewById<RecyclerView>(R.id.ticketBallRecycler)
        val multiplierSetIds = ticket.balls.firstOrNull()?.lottery?.ballSets?.filter{it.isMultiplier}?.map { it.id } ?: emptyList()
        // One column per non-multiplier ball, between 1 and 7
        val proposedSpan = ticket.balls.filter { !multiplierSetIds.contains(it.ballId) }.size

        val newSpan = max(1, min(7, proposedSpan))

        recycler.layoutManager = GridLayoutManager(requireContext(), newSpan)
        ticket.balls.forEach { it.isEditing = true }

        requireView().findViewById<TextView>(R.id.ticketName).text = ticket.name ?: defaultTicketName

        // Only the first multiplier set is dropped from the displayed balls. With no multiplier
        // the id falls back to -1, so no ball is filtered unless one has id -1.
        val multiplier = ticket.balls?.firstOrNull()?.lottery?.ballSets?.firstOrNull() {it.isMultiplier}

        val ballsWithoutMultiplier = ticket.balls?.filter { it.ballId != (multiplier?.id ?: -1)} ?: listOf()

        (requireView().findViewById<RecyclerView>(R.id.ticketBallRecycler).adapter as BallMatchAdapter).update(ArrayList(ballsWithoutMultiplier))
    }

    override fun observeVm() {
        with(vm.model) {
            observe(this@CheckerDetailFragment) { model ->
                Log.d("Deta", "Observe, " + model)
                (requireView().findViewById<RecyclerView>(R.id.drawRecycler).adapter as DrawCheckAdapter).update(model.results)
                allResults = model.results
                // A result is kept when it has a non-blank prize or at least one raffle win, and
                // the ticket is not excluded; an excluded ticket gives an empty list.
                winningResults = model.results.filter { !(it.prize.isBlank() && it.raffleWins <= 0 || model.userTicketItem.excluded ) }

                if (allResults != null){
                    // Reveals the switch once results exist, posting the change to the UI thread.
                    activity?.runOnUiThread {
                        requireView().findViewById<Switch>(R.id.toggleWinningResults).visibility = View.VISIBLE
                    }
                }

                // Hidden again after every model emission, not just the first.
                requireView().findViewById<ProgressBar>(R.id.detailProcessing).makeGone()
            }
        }

        // Only a true value acts; false never restores the button's visibility.
        vm.isDisabled.observe(this){
            if (it){
                requireView().findViewById<RoundedButton>(R.id.howToClaim).visibility = View.GONE
            }
        }
    }
}
