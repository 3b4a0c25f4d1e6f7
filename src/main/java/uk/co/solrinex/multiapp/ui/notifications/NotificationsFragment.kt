/*
 * Lists the user's selected lotteries and opens one lottery's notification settings on tap.
 * onViewCreated sets up the divider and linear layout, then asks the view model to load. observeVm
 * passes each published list to noLotteries.displayIfEmpty and puts a new NotificationsAdapter on
 * the recycler. The click listener passes the chosen lottery as a serializable argument to the
 * showLotteryNotification navigation action.
 */
package uk.co.solrinex.multiapp.ui.notifications

import android.os.Bundle
import android.view.View
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.fragment_notifications.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.main.navigateSafe
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.displayIfEmpty

/** The selected lotteries; each opens its own alert and reminder settings. */
class NotificationsFragment : BaseFragment<NotificationsViewModel>(R.layout.fragment_notifications) {

    interface OnLotteryClick {
        fun onClick(lottery: Lottery)
    }

    private val listener = object : OnLotteryClick {
        override fun onClick(lottery: Lottery) {
            val args = Bundle()
            args.putSerializable(resources.getString(R.string.argument_lottery), lottery)
            // The safe calls skip navigation when the fragment no longer has a view.
            view?.findNavController()?.navigateSafe(R.id.showLotteryNotification, args)
        }
    }

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the current screen name as a custom key on crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("Fragment", "Notifications")
        (requireActivity() as? MainActivity)?.isAtHome()
        notificationsRecycler.apply {
            addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL))
            layoutManager = LinearLayoutManager(requireContext())
        }
        // Reloaded each time the screen is shown, so counts changed on a lottery's screen show.
        vm.loadData()
    }

    override fun observeVm() {
        vm.lotteries.observe(viewLifecycleOwner) {
            noLotteries.displayIfEmpty(it)
            // A new adapter is made for each emission, because NotificationsAdapter keeps the list
            // it was built with.
            notificationsRecycler.adapter = NotificationsAdapter(it, listener)
        }
    }
}
