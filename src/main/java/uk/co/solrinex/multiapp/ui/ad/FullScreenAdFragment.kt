/*
 * Shows a full-screen ad in a WebView, with a skip button that stays locked until a countdown
 * ends. When the view model's ad LiveData emits, observeVm sets the skip label, the skip handler
 * and the delay text, then configures the WebView. The first finished page load starts the
 * countdown. Its completion, or a zero delay, hides the delay text and enables and tints the skip
 * button. The repository's adSubject is kept in `ad` so the skip handler can call onSkipped before
 * the fragment removes itself.
 */
package uk.co.solrinex.multiapp.ui.ad

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_full_screen_ad.view.*

import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.data.repositories.AdRepository
import uk.co.solrinex.multiapp.ui.base.BaseFragment
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.main.MainActivity

class FullScreenAdFragment : BaseFragment<FullScreenAdViewModel>(R.layout.fragment_full_screen_ad) {

    /**
     * Lazy because getString needs an attached context. The format takes one integer, the number
     * of seconds left.
     */
    private val rawSkipText: String by lazy { getString(R.string.screens_fullScreenAd_skipInFormat) }
    /**
     * Set from adRepository.adSubject and read by the skip click handler.
     */
    private lateinit var ad: AdRepository.Ad

    override fun inject() {
        (requireContext().applicationContext as LotteryResultsApp)
            .appComponent.inject(this)
    }

    /**
     * delay is the number of seconds before skipping is allowed, adUrl is opened externally on
     * tap, and source is the page loaded into the WebView.
     */
    private fun setupWebView(delay: Int,adUrl: String?, source:String?) {
        view!!.fullScreenAdWebView.settings.javaScriptEnabled = true
        view!!.fullScreenAdWebView.settings.domStorageEnabled = true
        view!!.fullScreenAdWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // LOAD_NO_CACHE makes the ad page load fresh from the network each time.
        view!!.fullScreenAdWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The skip countdown starts only in the first onPageFinished, so the delay counts from when
        // the page has loaded.
        view!!.fullScreenAdWebView.loadUrl(source)
        view!!.fullScreenAdWebView.webViewClient = object : WebViewClient() {
            // onPageFinished can fire more than once for one ad, for example on redirects. Each
            // setupWebView call installs a new client, so a newly emitted ad starts its own
            // countdown.
            private var countdownStarted = false

            override fun onPageFinished(view: WebView?, url: String?) {
                if (!countdownStarted) startSkipCountdown(delay)
                countdownStarted = true
            }
        }
        // Returning true consumes every touch, so the page itself never receives taps or scrolls.
        // Only the finger lift opens adUrl.
        view!!.fullScreenAdWebView.setOnTouchListener { v, event ->
            if (!adUrl.isNullOrEmpty() && event.action == MotionEvent.ACTION_UP) {
                try {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(adUrl))
                    ContextCompat.startActivity(requireContext(), browserIntent, null)
                } catch (e: Exception) {
                    // Reached, for example, when no installed app can handle the VIEW intent for
                    // adUrl.
                    Toast.makeText(requireContext(), "Unable to launch webpage", Toast.LENGTH_LONG).show();
                }
            }

            true
        }
    }

    override fun observeVm() {
        vm.ad.observe(this, Observer {
            view!!.skipAd.text = it.skipLabel
            // The skip handler reports the skip, asks MainActivity for a review, then removes this
            // fragment.
            view!!.skipAd.setOnClickListener {
                ad.onSkipped()
                (activity as MainActivity).requestReviewIfNeeded()
                requireFragmentManager().beginTransaction().remove(this).commit()
            }

            // A null skipDelay falls back to 3 seconds, and the same default is passed to the
            // countdown below.
            view!!.skipDelay.text = String.format(rawSkipText, it.skipDelay ?: 3)
            view!!.skipDelay.visibility = View.VISIBLE
            setupWebView(it.skipDelay ?: 3, it.url, it.source)
        })

        disposables.add(
            vm.adRepository.adSubject.observeOn(AndroidSchedulers.mainThread()).subscribe({
                ad = it
            }))
    }

    private fun startSkipCountdown(delay: Int) {
        Log.i("FullscreenAdFragment", "Starting timer with delay of $delay")

        // A delay of 0 unlocks the button immediately and starts no timer.
        if (delay == 0) {
            view?.findViewById<TextView>(R.id.skipDelay)?.visibility = View.GONE
            view?.findViewById<RoundedButton>(R.id.skipAd)?.isEnabled = true
            // A primary-colour SRC_OVER filter gives the enabled button its active look.
            view?.findViewById<RoundedButton>(R.id.skipAd)?.background?.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                ), PorterDuff.Mode.SRC_OVER
            )

            return
        }

        // concatMap keeps the ticks one second apart. For delay 3 it emits 1, 2, 3, the label
        // reads 2, 1, 0, and completion enables the button. It ends with the fragment.
        disposables.add(Observable.range(1, delay)
            .concatMap { Observable.just(it).delay(1000, TimeUnit.MILLISECONDS) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { view!!.skipDelay.text = String.format(rawSkipText, delay - it) },
                {},
                {
                    // The completion handler repeats the zero-delay unlock. The view? calls do
                    // nothing if the view is already gone.
                    view?.findViewById<TextView>(R.id.skipDelay)?.visibility =
                        View.GONE
                    view?.findViewById<RoundedButton>(R.id.skipAd)?.isEnabled =
                        true
                    view?.findViewById<RoundedButton>(R.id.skipAd)?.background?.setColorFilter(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorPrimary
                        ), PorterDuff.Mode.SRC_OVER
                    )
                }))
    }
}
