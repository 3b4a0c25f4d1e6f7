/*
 * Shows the outcome of checking one scanned ticket. When the view is created it sets up the list,
 * shows the spinner and asks the view model to check the QR URL passed in the arguments. The
 * answer arrives through the view model's result live data, which observeVm watches. Each emission
 * hides the spinner and shows either the per-draw list with the claim section or the error card,
 * depending on whether the list is empty. It then binds or hides the banner advert. One button
 * opens claim instructions through MainActivity and the other opens ball selection in quick-check
 * mode.
 */
package uk.co.solrinex.multiapp.ui.scanner.result

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.checker.main.navigateSafe
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.home.viewholders.BannerAdViewHolderProvider
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.makeInvisible
import uk.co.solrinex.multiapp.util.makeVisible
import uk.co.solrinex.multiapp.util.visibleIf

class TicketScannerResultFragment : BaseFragment<TicketScannerResultViewModel>(R.layout.fragment_ticket_scanner_detail) {

    /**
     * Takes dependencies from the application's component, so the application context must be a
     * LotteryResultsApp or the cast throws.
     */
    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp).appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draw results stack vertically with a divider between rows; the adapter is set only
        // later, once results arrive.
        requireView().findViewById<RecyclerView>(R.id.recycler).let {
            it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
            it.layoutManager = LinearLayoutManager(requireContext())
        }

        // Until the view model emits a result, only the progress spinner is visible and the list
        // stays hidden.
        requireView().findViewById<ProgressBar>(R.id.processing).makeVisible()
        requireView().findViewById<RecyclerView>(R.id.recycler).makeInvisible()

        // The scanned URL must be in the arguments under the argument_qr_url key, because the cast
        // to String requires a non-null value.
        vm.checkTicket(
                requireContext(),
                arguments?.getString(getString(R.string.argument_qr_url)) as String
        )

        requireView().findViewById<RoundedButton>(R.id.howToClaimButton).setOnClickListener {
            (activity as MainActivity).launchHowToClaim()
        }

        requireView().findViewById<RoundedButton>(R.id.quickCheck).setOnClickListener {
            (activity as MainActivity).setHomeAsUp(null)
            view.findNavController().navigateSafe(
                R.id.showScannerBallSelection,
                Bundle().apply {
                    // Opens the ball selection screen in quick-check mode.
                    putBoolean(getString(R.string.argument_quick_check), true)
                }
            )
        }
    }

    override fun observeVm() {
        vm.result.observe(this) { results ->
            requireView().findViewById<RecyclerView>(R.id.recycler).makeVisible()
            requireView().findViewById<ProgressBar>(R.id.processing).makeGone()
            // An empty list stands for a failed check: the error card is shown, and the claim
            // section and the list are hidden.
            requireView().findViewById<LinearLayout>(R.id.howToClaimSection).visibleIf(results.isNotEmpty())
            requireView().findViewById<RecyclerView>(R.id.recycler).visibleIf(results.isNotEmpty())
            requireView().findViewById<CardView>(R.id.error).visibleIf(results.isEmpty())


            requireView().findViewById<RecyclerView>(R.id.recycler).adapter = TicketScannerResultAdapter(results)

            // Load and show banner advert
            val advert = vm.advert
            // The banner is bound only when the advert read at this moment has a non-null,
            // non-blank source; otherwise its container is removed from the layout.
            if(advert.source != null && advert.source.isNotBlank()) {
                requireView().findViewById<LinearLayout>(R.id.bannerAdView).makeVisible()
                val provider = BannerAdViewHolderProvider(activity,
                        requireView().findViewById<LinearLayout>(R.id.bannerAdView),
                        "b1")

                // Releases the provider when the banner container leaves the window.
                requireView().findViewById<LinearLayout>(R.id.bannerAdView).addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewDetachedFromWindow(v: View) {
                        provider.cleanup()
                    }

                    override fun onViewAttachedToWindow(v: View) {
                    }
                })

                provider.bind(advert)
            }else{
                requireView().findViewById<LinearLayout>(R.id.bannerAdView).makeGone()
            }
        }
    }
}
