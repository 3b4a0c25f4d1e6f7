/*
 * Shows a list of home items in a RecyclerView and turns taps on those items into navigation to
 * draw detail or history screens. In onCreate it subscribes to the view model's fetch status and
 * update-check streams, and both of them lead back to the host MainActivity. onViewCreated
 * consumes any lottery argument, wires swipe-to-refresh and the recycler, starts observing
 * homeItems and then calls vm.loadData. Each new list goes through onItemsReceived, which diffs it
 * against the items field, hands both lists to the adapter and scrolls to the top after a delay
 * when the contents changed.
 */
package uk.co.solrinex.multiapp.ui.home

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.main.navigateSafe
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel
import uk.co.solrinex.multiapp.ui.main.MainActivity

class HomeFragment : BaseFragment<HomeViewModel>(R.layout.fragment_home) {
    private var updateTextTimerStarted = false
    /**
     * Holds the last list given to the adapter and is the old side of the next diff; it is
     * replaced by each new list, never changed in place.
     */
    private var items: ArrayList<HomeAdapterItem> = ArrayList(10)

    enum class ItemClickTarget {
        DETAIL,
        HISTORY,
        TICKET_SCAN
    }

    /**
     * With a null item, DETAIL and HISTORY still navigate but put null values into the bundle;
     * TICKET_SCAN sends no bundle at all.
     */
    private val listener = object : OnItemClickListener {
        override fun onItemClick(item: HomeAdapterItem.LatestResultItem?, target: ItemClickTarget) {
            when (target) {
                ItemClickTarget.DETAIL -> {
                    // When the fragment has no view, findNavController is skipped and the tap does
                    // nothing.
                    view?.findNavController()?.let {
                        val args = Bundle()
                        args.putSerializable(
                            resources.getString(R.string.argument_lottery),
                            item?.lottery
                        )
                        args.putSerializable(
                            resources.getString(R.string.argument_result_id),
                            item?.result?.resultId
                        )
                        args.putSerializable(
                            resources.getString(R.string.argument_revision_id),
                            item?.result?.revisionId
                        )

                        it.navigateSafe(R.id.showDrawDetail, args)
                    }
                }
                ItemClickTarget.HISTORY -> {
                    view?.findNavController()?.let {
                        val args = Bundle()
                        args.putSerializable(
                            resources.getString(R.string.argument_lottery),
                            item?.lottery
                        )

                        it.navigateSafe(R.id.showDrawHistory, args)
                    }
                }
                ItemClickTarget.TICKET_SCAN -> {
                    view?.findNavController()?.let {
                        it.navigateSafe(R.id.showDrawHistory)
                    }
                }
            }
        }
    }

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every status stops the refresh spinner, and only COMPLETE makes the activity reload its
        // lotteries; with a host that is not MainActivity the safe cast skips the reload.
        disposables.add(vm.fetchDataStatus
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                    if (it == FetchDataViewModel.FetchDataStatus.COMPLETE) {
                        (requireActivity() as? MainActivity)?.reloadMyLotteries()
                    }
                },
                { it.printStackTrace() }))
        // Each emission starts a fetch through the activity with both flags false, the same call
        // the swipe refresh makes.
        disposables.add(vm.updateCheckPublisher.observeOn(AndroidSchedulers.mainThread()).subscribe({
            (requireActivity() as? MainActivity)?.initFetchDataFragment(false, false)
        }, { it.printStackTrace() }))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Home")

        (arguments?.getSerializable(resources.getString(R.string.argument_lottery)) as? Lottery)?.let { lottery ->
            arguments?.clear()

            // The arguments were cleared just above, so a later view creation finds no lottery and
            // does not navigate a second time. The lottery is first copied into a fresh bundle.
            val args = Bundle()
            args.putSerializable(
                resources.getString(R.string.argument_lottery),
                lottery
            )
            // This goes to the draw history destination with only the lottery set.
            showDetail(args)
        }

        // The hard cast throws if the host is not MainActivity; the spinner is cleared by the
        // fetchDataStatus subscription.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener {
                (requireActivity() as MainActivity).initFetchDataFragment(false, false)
            }

        (requireActivity() as? MainActivity)?.let {
            it.isAtHome()
        }

        observeVm()

        // setup recycler
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.homeRecycler).layoutManager = layoutManager

        // An adapter that is already attached is kept and refreshed with the current items as both
        // its old and new list, rather than being replaced.
        if (requireView().findViewById<RecyclerView>(R.id.homeRecycler).adapter == null) {
            val adapter =
                HomeAdapter(requireActivity(), items, listener)
            // RecyclerView holds back any saved scroll state until the adapter has items.
            adapter.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            requireView().findViewById<RecyclerView>(R.id.homeRecycler).adapter = adapter
        } else {
            (requireView().findViewById<RecyclerView>(R.id.homeRecycler).adapter as HomeAdapter).update(
                items,
                items
            )
        }

        // Called after observeVm, so the data it loads reaches onItemsReceived through homeItems.
        vm.loadData()
    }

    override fun observeVm() {
        vm.homeItems.observe(viewLifecycleOwner, this::onItemsReceived)
    }

    private fun onItemsReceived(newItems: ArrayList<HomeAdapterItem>) {
        // Because && binds tighter than ||, an empty old list always counts as unchanged. For
        // example, old 3 and new 3 with every position the same gives true and no scroll, while
        // old 3 and new 4 gives false and a scroll to the top.
        val diff = HomeFragmentDiffUtil(items, newItems)
        // true when nothing changed, or when this is the first load
        val unchangedOrFirstLoad = diff.newListSize == diff.oldListSize &&
                (0 until diff.newListSize)
                    .map { i ->
                        diff.areContentsTheSame(i, i)
                    }.all { b ->
                        b
                    } || diff.oldListSize == 0

        requireView().findViewById<RecyclerView>(R.id.homeRecycler).adapter?.let { adapter ->
            (adapter as? HomeAdapter)?.update(items, newItems)
        }
        // Set after the adapter update so that the next diff compares against this list.
        items = newItems

        if (!unchangedOrFirstLoad) {
            Log.d(javaClass.simpleName, "something changed, scroll to top")
            // Waits 500 ms on a timer and then scrolls to the top on the main thread.
            disposables.add(Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    requireView().findViewById<RecyclerView>(R.id.homeRecycler)
                        .scrollToPosition(0)
                }, { it.printStackTrace() }, {}))
        }
    }

    class HomeFragmentDiffUtil(
        oldItems: ArrayList<HomeAdapterItem>,
        newItems: ArrayList<HomeAdapterItem>
    ) : HomeAdapter.HomeDiffUtil(oldItems, newItems) {
        /**
         * getOrNull makes an out-of-range position count as null. Two nulls match, and exactly one
         * null does not.
         */
        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            val oldItem = oldItems.getOrNull(oldItemPosition)
            val newItem = newItems.getOrNull(newItemPosition)

            if (oldItem == null && newItem == null) {
                return true
            }
            if (oldItem == null || newItem == null) {
                return false
            }

            // The branch is chosen by the old item's type only. RESULT items match on lottery id
            // and result id, and the revision id is not compared, so a new revision of the same
            // result counts as unchanged. Other types fall back to HomeDiffUtil.
            return when (oldItem.type) {
                HomeAdapterItem.HomeItemType.RESULT ->
                    oldItem.resultItem?.lottery?.id == newItem.resultItem?.lottery?.id &&
                            oldItem.resultItem?.result?.resultId == newItem.resultItem?.result?.resultId
                else -> {
                    super.areContentsTheSame(oldItemPosition, newItemPosition)
                }
            }
        }
    }

    /**
     * Implemented by the listener field and handed to HomeAdapter, which reports the tapped item
     * and the target to open.
     */
    interface OnItemClickListener {
        fun onItemClick(item: HomeAdapterItem.LatestResultItem?, target: ItemClickTarget)
    }

    /**
     * Despite its name, this navigates to the draw history destination with the given bundle.
     */
    fun showDetail(bundle: Bundle) {
        Log.d("FromAct", "show detail")
        view?.findNavController()?.navigateSafe(
            R.id.showDrawHistory,
            bundle
        )
    }
}
