/*
 * Starts the view model's sync once its view is created. It passes the activity, whether the
 * active network is Wi-Fi, the two flags from its arguments and the screen size. It then maps each
 * status from the view model's stream to a text on the main thread, and on COMPLETE it hides its
 * view.
 */
package uk.co.solrinex.multiapp.ui.fetchdata

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.ui.base.BaseFragment

/**
 * Runs the data sync and shows its progress; hides when the sync ends, and shows a failure until the
 * next sync replaces it. It stays attached, so the results that are fetched after COMPLETE keep their
 * view model.
 */
class FetchDataFragment : BaseFragment<FetchDataViewModel>(R.layout.fragment_fetch_data) {

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val metrics = resources.displayMetrics
        val connectivity = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi is judged from the active network alone, so with no active network the flag is
        // false; the size is width x height in pixels, such as 1080x2340.
        vm.loadData(
            requireActivity(),
            connectivity.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI,
            requireArguments().getBoolean(FORCE_RESYNC),
            requireArguments().getBoolean(RESET_TIMESTAMP),
            "${metrics.widthPixels}x${metrics.heightPixels}"
        )
    }

    /**
     * The subscription goes into disposables, and view is null-checked because a status can arrive
     * when there is no view.
     */
    override fun observeVm() {
        disposables.add(vm.fetchStatus
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                view?.findViewById<TextView>(R.id.fetchStatus)?.setText(
                    when (status) {
                        FetchDataViewModel.FetchDataStatus.INITIATED -> R.string.fetchData_initiated
                        FetchDataViewModel.FetchDataStatus.FETCHING_HELLO -> R.string.fetchData_hello
                        FetchDataViewModel.FetchDataStatus.FETCHING_CONFIG -> R.string.fetchData_config
                        // Every status not named above shows the error text.
                        FetchDataViewModel.FetchDataStatus.COMPLETE -> R.string.fetchData_complete
                        else -> R.string.fetchData_error
                    }
                )
                if (status == FetchDataViewModel.FetchDataStatus.COMPLETE)
                    // Only the view is hidden; the fragment stays in place.
                    view?.visibility = View.GONE
            }, { it.printStackTrace() })
        )
    }

    companion object {
        private const val FORCE_RESYNC = "force_resync"
        private const val RESET_TIMESTAMP = "reset_timestamp"

        /**
         * The flags travel in the arguments so they survive the fragment being recreated;
         * requireArguments throws for a fragment made without newInstance.
         */
        fun newInstance(forceResync: Boolean, resetTimestamp: Boolean) = FetchDataFragment().apply {
            arguments = bundleOf(FORCE_RESYNC to forceResync, RESET_TIMESTAMP to resetTimestamp)
        }
    }
}
