/*
 * Shows the generated tickets stored for one lottery and lets the user save one under a name or
 * clear them all. The lottery comes from the fragment arguments in onCreate, and loadData is
 * started with its id. The view model's items are sent to setAdapter through observeVm, and
 * setAdapter switches between the list and the empty-state texts. Clearing deletes through the
 * view model, shows the empty state at once, then leaves the screen after half a second.
 */
package uk.co.solrinex.multiapp.ui.numbergenerator.history

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics

import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.displayIfEmpty
import uk.co.solrinex.multiapp.util.displayIfNotEmpty
import uk.co.solrinex.multiapp.util.showSaveGeneratedTicketDialog

class NumberGeneratorHistoryFragment : BaseFragment<NumberGeneratorHistoryViewModel>(R.layout.fragment_number_generator_history) {

    override fun inject() {
        requireContext().applicationContext.let { (it as LotteryResultsApp).appComponent.inject(this) }
    }

    /**
     * Set in onCreate and read by onCreateView, onViewCreated and the click handlers, so the
     * argument must be in place before the view is built.
     */
    internal lateinit var lottery: Lottery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the argument is missing, this is null and the cast below throws, so the fragment
        // cannot start without a Lottery.
        arguments?.getSerializable(resources.getString(R.string.argument_lottery)).apply {
            lottery = this as Lottery
        }

        vm.loadData(lottery.id)
    }

    /**
     * The host is cast to MainActivity, so this fragment only runs inside that activity. The bar
     * is set up from lottery before the base class inflates the layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = (activity as MainActivity).run {
        setHomeAsUp(lottery)
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Number Generator History")
        super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The clear button is tinted with the lottery's result ball colour.
        view.findViewById<RoundedButton>(R.id.clearAll).background.setTint(resources.getColor(lottery.resultBallColour))

        view.findViewById<RecyclerView>(R.id.generatedTicketsRecycler).apply {
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            layoutManager = LinearLayoutManager(requireContext())
        }

        view.findViewById<RoundedButton>(R.id.clearAll).setOnClickListener {
            showClearConfirmationDialog()
        }
    }

    private fun showClearConfirmationDialog() {
        AlertDialog.Builder(requireContext())
            .setPositiveButton(getString(R.string.buttons_ok)) { _, _ ->
                vm.deleteAll(lottery.id)
                // Empties the screen at once instead of waiting for items to emit. pressBack true
                // makes setAdapter close the screen afterwards.
                setAdapter(emptyList(), true)
            }
            .setNegativeButton(getString(R.string.buttons_cancel)) { _, _ -> }
            .setTitle(getString(R.string.screens_previouslyGeneratedNumbers_clearAll))
            .setMessage(getString(R.string.screens_previouslyGeneratedNumbers_clearDialog))
            .create()
            .show()
    }

    override fun observeVm() {
        vm.items.observe(this) {

            setAdapter(it)
        }
    }

    /**
     * Builds a new adapter on each call. An empty list hides the title, list and clear button and
     * shows the two empty-state texts; a non-empty list does the reverse.
     */
    private fun setAdapter(items: List<UserTicketItem.Generated>, pressBack: Boolean = false) {
        requireView().findViewById<TextView>(R.id.title).displayIfNotEmpty(items)
        requireView().findViewById<RecyclerView>(R.id.generatedTicketsRecycler).displayIfNotEmpty(items)
        requireView().findViewById<RoundedButton>(R.id.clearAll).displayIfNotEmpty(items)

        requireView().findViewById<TextView>(R.id.emptyTitle).displayIfEmpty(items)
        requireView().findViewById<TextView>(R.id.emptyMessage).displayIfEmpty(items)

        // The empty state stays on screen for 500 ms before the back press is sent from the main
        // thread.
        if (pressBack)
            Handler(Looper.getMainLooper()).postDelayed({
                activity?.onBackPressed()
            }, 500)

        requireView().findViewById<RecyclerView>(R.id.generatedTicketsRecycler).adapter = NumberGeneratorHistoryAdapter(items, listener)
    }

    private val listener = object : OnSaveClick {
        override fun onClick(item: UserTicketItem.Generated) {
            showSaveGeneratedTicketDialog(requireContext()) {
                // If the dialog gives a null name, the item keeps its current name. Reloading
                // makes items emit again, so the list is rebuilt with the new name.
                vm.saveGeneratedTicket(item.id, it ?: item.name)
                vm.loadData(lottery.id)
            }
        }
    }

    interface OnSaveClick {
        fun onClick(item: UserTicketItem.Generated)
    }
}
