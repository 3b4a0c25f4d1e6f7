/*
 * Asks the view model for the lottery's history when the fragment is created. Once the view
 * exists, each posted list goes into one adapter, and the empty note shows when the list has no
 * items. A tapped row becomes a navigation to the detail screen, carrying the lottery, result and
 * revision ids as arguments.
 */
package uk.co.solrinex.multiapp.ui.draw.history

import android.os.Bundle
import android.view.View
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.model.items.ResultItem
import uk.co.solrinex.multiapp.ui.checker.main.navigateSafe
import uk.co.solrinex.multiapp.ui.draw.DrawFragment
import uk.co.solrinex.multiapp.util.visibleIf

/**
 * The past draws of one lottery, newest first; a draw opens its detail.
 */
class DrawHistoryFragment : DrawFragment<DrawHistoryViewModel>(R.layout.fragment_draw_history) {

    /**
     * Held by the fragment, so the same adapter serves each view this fragment creates.
     */
    private val adapter = DrawHistoryAdapter { showDetail(it) }

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Draw History")
        // Loaded in onCreate, so a view recreated when coming back from the detail screen does not
        // start a second query.
        vm.loadData(lottery)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.historyRecycler).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@DrawHistoryFragment.adapter
        }
    }

    override fun observeVm() {
        // Tied to viewLifecycleOwner, so the observer goes with the view and requireView is only
        // called while one exists.
        vm.results.observe(viewLifecycleOwner) {
            adapter.update(it)
            requireView().findViewById<View>(R.id.emptyHistory).visibleIf(it.isEmpty())
        }
    }

    private fun showDetail(item: ResultItem) {
        val args = Bundle()
        args.putSerializable(getString(R.string.argument_lottery), lottery)
        args.putLong(getString(R.string.argument_result_id), item.result.resultId)
        // A result without a revision is passed as 0.
        args.putLong(getString(R.string.argument_revision_id), item.result.revisionId ?: 0L)
        requireView().findNavController().navigateSafe(R.id.showDrawDetail, args)
    }
}
