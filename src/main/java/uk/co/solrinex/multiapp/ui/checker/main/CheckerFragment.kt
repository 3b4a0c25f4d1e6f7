/*
 * Lists the user's tickets as one card per lottery and navigates from them to ball selection, full
 * check and draw detail. loadTickets pages through CheckerPagingSource in the view model's scope
 * and submits the collected cards to LotteryCheckerAdapter. A result update from the view model
 * triggers a fresh load. The editing flag is stamped onto each card at load and on toggle. Card
 * clicks come back through the OnItemClick listener, which for deletes edits the adapter's current
 * list in place, and every navigation here goes through navigateSafe.
 */
package uk.co.solrinex.multiapp.ui.checker.main

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.PagingSource
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.max
import kotlinx.android.synthetic.main.fragment_checker.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.LotteryCheckerItem
import uk.co.solrinex.multiapp.data.model.items.ResultCarouselItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.SharedViewModel
import uk.co.solrinex.multiapp.util.CheckerPagingSource
import uk.co.solrinex.multiapp.util.displayIfEmpty

/**
 * Looks up the action on the current destination, then on the graph, and navigates only when the
 * action exists and does not lead to the screen already shown; otherwise it only logs. Example: a
 * repeated tap after the first one has reached the target finds currentDestination.id equal to
 * destinationId and is dropped.
 */
fun NavController.navigateSafe(resId: Int, args: Bundle? = null, navOptions: NavOptions? = null, navExtras: Navigator.Extras? = null) {
    val action = currentDestination?.getAction(resId) ?: graph.getAction(resId)
    if (action != null && (currentDestination == null || currentDestination!!.id != action.destinationId)) {
        Log.d("Navigation", "is safe")
        navigate(resId, args, navOptions, navExtras)
    } else {
        Log.d("Navigation", "is not safe, $action")
    }
}

/**
 * The user's tickets, one card per selected lottery that has tickets, checked against the
 * lottery's recent results in its carousel. Opens the ball selection to add or edit a ticket, the
 * full check of a ticket and the prize breakdown (draw detail) of a result.
 */
class CheckerFragment : BaseFragment<CheckerViewModel>(R.layout.fragment_checker) {

    private lateinit var sharedViewModel: SharedViewModel
    private lateinit var checkerAdapter: LotteryCheckerAdapter
    private val viewDisposables = CompositeDisposable()
    /**
     * Edit mode of the cards, copied onto each card by loadTickets and by toggleEditing.
     */
    private var editing = false
    /**
     * The running load; it is cancelled before a new one starts and when the view is destroyed.
     */
    private var loading: Job? = null

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Checker")
        sharedViewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // checkerAdapter must exist before any observeVm subscriber fires, because both
        // subscribers reach it.
        checkerAdapter = LotteryCheckerAdapter(this, vm.lotteryRepository).also { it.listener = listener }
        view.checkerRecycler.layoutManager = LinearLayoutManager(requireContext())
        view.checkerRecycler.adapter = checkerAdapter
        view.addTicket.setOnClickListener {
            // Clears any ticket set by onTicketEditClick so it is not carried into this add.
            sharedViewModel.editTicket = null
            navigate(R.id.showBallSelection)
        }
        view.editTickets.setOnClickListener { toggleEditing() }
        view.editTickets.setText(editTextId())
        super.onViewCreated(view, savedInstanceState)
        // Fresh configs, with nothing picked, for the ball selection opened from here.
        sharedViewModel.loadData()
        loadTickets()
    }

    /**
     * Both streams are moved to the main thread because their handlers touch the adapter and
     * views. processingResults is a BehaviorSubject, so it delivers its latest value as soon as it
     * is subscribed.
     */
    override fun observeVm() {
        viewDisposables.addAll(
            vm.processingResults.observeOn(AndroidSchedulers.mainThread()).subscribe { checkerAdapter.showProcessing(it) },
            // Results stored by a sync are checked against the tickets again.
            vm.updates.observeOn(AndroidSchedulers.mainThread()).subscribe { loadTickets() }
        )
    }

    override fun onDestroyView() {
        loading?.cancel()
        // clear rather than dispose keeps the CompositeDisposable usable when the view is created
        // again.
        viewDisposables.clear()
        checkerAdapter.cleanup()
        super.onDestroyView()
    }

    /**
     * Follows the paging source's pages (each page as large as the selection, so the first holds
     * every lottery) and shows the lotteries found.
     */
    private fun loadTickets() {
        loading?.cancel()
        loading = vm.viewModelScope.launch {
            val source = CheckerPagingSource(vm.lotteryRepository, vm.ticketRepository)
            // At least 1, so having no selected lotteries still asks for a page. With 3 selected
            // lotteries, every page is sized 3.
            val pageSize = max(1, AppPreferences.selectedLotteries.size)
            val items = mutableListOf<LotteryCheckerItem>()
            var page = source.load(PagingSource.LoadParams.Refresh(null, pageSize, false))
            // Stops on a result that is not a Page, such as an error, or on a null nextKey, and
            // then shows whatever pages were collected.
            while (page is PagingSource.LoadResult.Page) {
                items.addAll(page.data)
                val next = page.nextKey ?: break
                page = source.load(PagingSource.LoadParams.Append(next, pageSize, false))
            }
            // Keeps edit mode across reloads, for example a sync that arrives while the user is
            // editing.
            items.forEach { it.isEditing = editing }
            show(items)
        }
    }

    private fun show(items: List<LotteryCheckerItem>) {
        checkerAdapter.differ.submitList(items)
        // Uses view? because show is also reached from click callbacks that may run without a
        // view.
        view?.noTickets?.displayIfEmpty(items)
    }

    private fun editTextId() =
        if (editing) R.string.screens_mainChecker_doneEditing else R.string.screens_mainChecker_editTickets

    private fun toggleEditing() {
        editing = !editing
        requireView().editTickets.setText(editTextId())
        // Every current card gets the flag, but only holders now laid out are redrawn at once,
        // each in its own coroutine.
        checkerAdapter.differ.currentList.forEachIndexed { index, item ->
            item.isEditing = editing
            (requireView().checkerRecycler.findViewHolderForAdapterPosition(index) as? LotteryCheckerAdapter.LotteryCheckerViewHolder)
                ?.let { holder -> vm.viewModelScope.launch { holder.modifyViewsForEdit(item) } }
        }
    }

    private fun navigate(action: Int, args: Bundle? = null) {
        view?.findNavController()?.navigateSafe(action, args)
    }

    private val listener = object : OnItemClick {
        override fun onPrizeBreakdownClick(result: ResultCarouselItem, lottery: Lottery) {
            navigate(R.id.showDrawDetail, Bundle().apply {
                putSerializable(getString(R.string.argument_lottery), lottery)
                putSerializable(getString(R.string.argument_result_id), result.result.resultId)
                putSerializable(getString(R.string.argument_revision_id), result.result.revisionId)
            })
        }

        override fun onTicketDeleteClick(ticket: UserTicketItem.Checker) {
            // The delete runs in the view model, and the list is updated here without waiting for
            // it.
            vm.deleteUserTicket(ticket.id, ticket.generated)
            val list = checkerAdapter.differ.currentList
            val index = list.indexOfFirst { it.lottery.id == ticket.lotteryId }
            // When no card has the ticket's lottery, the index is -1, so getOrNull gives null and
            // the list is left as it is.
            val item = list.getOrNull(index) ?: return
            item.userTickets.removeAll { it.id == ticket.id }
            if (item.userTickets.isEmpty()) {
                // Removing the last ticket of a card submits a new list without that card, so the
                // empty state can show when no cards remain.
                show(list - item)
                return
            }
            (view?.checkerRecycler?.findViewHolderForAdapterPosition(index) as? LotteryCheckerAdapter.LotteryCheckerViewHolder)
                ?.let { holder -> vm.viewModelScope.launch { holder.updateUserTickets(item) } }
        }

        override fun onTicketEditClick(id: Long, lottery: Lottery, ticket: UserTicketItem.Checker) {
            // Launched because the stored ticket is read from the repository before navigating.
            vm.viewModelScope.launch {
                // The stored ticket: the shown one carries the ball ids of its matches.
                sharedViewModel.editTicket = vm.ticketRepository.getCheckerTicket(id) ?: ticket
                navigate(R.id.showBallSelection, Bundle().apply {
                    putLong(getString(R.string.argument_ticket_id), id)
                    putSerializable(getString(R.string.argument_lottery), lottery)
                })
            }
        }

        override fun onTicketFullCheckClick(id: Long, name: String, lottery: Lottery, fragment: Fragment, ticket: UserTicketItem.Checker) {
            vm.viewModelScope.launch {
                sharedViewModel.selectTicket(id, name, emptyList(), ticket.days)
                // Navigates with the nav controller of the fragment passed in, not this fragment's
                // view.
                NavHostFragment.findNavController(fragment).navigateSafe(R.id.showFullCheck, Bundle().apply {
                    putLong(getString(R.string.argument_ticket_id), id)
                    putSerializable(getString(R.string.argument_lottery), lottery)
                    putString(getString(R.string.argument_ticket_default_name), name)
                })
            }
        }
    }

    /**
     * Card clicks, implemented by listener and handed to LotteryCheckerAdapter.
     */
    interface OnItemClick {
        fun onPrizeBreakdownClick(result: ResultCarouselItem, lottery: Lottery)
        fun onTicketDeleteClick(ticket: UserTicketItem.Checker)
        fun onTicketEditClick(id: Long, lottery: Lottery, ticket: UserTicketItem.Checker)
        fun onTicketFullCheckClick(id: Long, name: String, lottery: Lottery, fragment: Fragment, ticket: UserTicketItem.Checker)
    }
}
