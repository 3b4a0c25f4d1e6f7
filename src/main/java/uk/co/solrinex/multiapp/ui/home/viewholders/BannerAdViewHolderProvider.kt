package uk.co.solrinex.multiapp.ui.home.viewholders

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.ui.ad.ConsentManager
import uk.co.solrinex.multiapp.util.makeGone
import uk.co.solrinex.multiapp.util.makeVisible
import uk.co.solrinex.multiapp.util.openInBrowser

/**
 * Shows either an AdMob banner in advertContainer or a legacy web advert in bannerAdWebView,
 * chosen by whether model.source contains "admob". position picks the AdMob ad unit.
 */
class BannerAdViewHolderProvider(val activity: FragmentActivity?, override val containerView: View, private val position: String) : RecyclerView.ViewHolder(containerView), LayoutContainer,
    ViewHolderProvider<HomeAdapterItem.BannerAdItem> {

    private var mAdView: AdView? = null
    var url = ""
    private val disposable = CompositeDisposable()


    override fun bind(model: HomeAdapterItem.BannerAdItem) {


        // 1. Check whether we have an admob advert or a legacy one in the source
        model.source?.let { source ->

            // 2. If admob advert, check for a form
            if(source.contains("admob")) {

                // An AdView needs an activity context, so with a null activity an AdMob item shows
                // nothing new.
                activity?.let {

                    // unjoin the Admob AdView from the existing Container View in here
                    mAdView?.let {
                        // A recycled holder may still hold the AdView from an earlier bind. It is
                        // removed and destroyed first so the container never carries two banners.
                        containerView.findViewById<CardView>(R.id.advertContainer).removeView(mAdView)
                        it.destroy()

                    }
                    mAdView = null

                    // 3. Prepare the AdView
                    mAdView = AdView(it)
                    mAdView?.adListener = adMobAdListener
                    mAdView?.adSize = AdSize.LARGE_BANNER

                    when (position) {
                        // three known positions, anything else uses the default unit
                        "b1" -> mAdView?.adUnitId = it.getString(R.string.b1)
                        "g1" -> mAdView?.adUnitId = it.getString(R.string.g1)
                        "s1" -> mAdView?.adUnitId = it.getString(R.string.s1)
                        else -> mAdView?.adUnitId = it.getString(R.string.p2)
                    }

                    // 4. Add Advert to View in here
                    containerView.findViewById<CardView>(R.id.advertContainer).addView(mAdView)

                    // 5. Check for consent from user
                    disposable.add(ConsentManager.checkForm(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The ad is requested only after the consent check succeeds. On a
                            // consent error no ad loads and the views are left as they were.
                            mAdView?.loadAd(adRequest)
                            Log.d("Success!", "Admob found in source")

                            // 6. Make Card view containing admob ad visible and hide webview used for legacy adverts
                            containerView.findViewById<CardView>(R.id.advertContainer).makeVisible()
                            containerView.findViewById<WebView>(R.id.bannerAdWebView).makeGone()

                            // 7. Return height of LinearLayout back to 0
                            val params =
                                containerView.findViewById<LinearLayout>(R.id.bannerAdView).layoutParams
                            // Height 0 collapses the banner row until onAdLoaded gives it the
                            // LARGE_BANNER height.
                            params.height = 0
                            params.width = screenWidth
                            containerView.findViewById<LinearLayout>(R.id.bannerAdView).layoutParams =
                                params
                            containerView.findViewById<LinearLayout>(R.id.bannerAdView).requestLayout()

                        }, {
                            Log.e(this.javaClass.getName(), "Consent Error: $it")
                        })
                    )

                }

            } else {

                // Legacy advert. Look at the source (a URL) and display a webview with that URL
                Log.d("Failed!", "Admob not found in source")

                // 8. Make sure Card View is hidden, and the webview shown at the row's height from init
                containerView.findViewById<CardView>(R.id.advertContainer).makeGone()
                containerView.findViewById<WebView>(R.id.bannerAdWebView).makeVisible()
                activity?.let {
                    containerView.findViewById<LinearLayout>(R.id.bannerAdView).layoutParams.height = (screenWidth / 3.75).toInt()
                }

                // load the webview, then reload it shortly after
                containerView.findViewById<WebView>(R.id.bannerAdWebView).loadUrl(source)
                // The page is loaded once and then reloaded 100 ms later on the main thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    containerView.findViewById<WebView>(R.id.bannerAdWebView).reload()
                }, 100)

                // also store the URL of the link if there is one and set a touch listener on the webview so that
                // if the user touches the webview we can open the URL
                url = model.url ?: ""

                containerView.findViewById<WebView>(R.id.bannerAdWebView).setOnTouchListener { _, event ->
                    // Launch URL if set for this item
                    if (url.isNotEmpty() && event.action == MotionEvent.ACTION_UP) {
                        try {
                            Uri.parse(url).openInBrowser(containerView.context)
                        }
                        catch (e: Exception) {
                            Toast.makeText(activity?.applicationContext, "Unable to launch webpage", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                    // Returning true consumes every touch, so the WebView itself never scrolls or
                    // follows links. Only ACTION_UP with a non-empty url opens the browser.
                    true
                }
            }
        }
    }

    // call when cleaning up fragment/activity

    fun cleanup () {
        // take down existing admob view
        mAdView?.let{
            containerView.findViewById<CardView>(R.id.advertContainer)?.removeView(it)
            it.destroy()

        }
        mAdView = null
    }

    private val adRequest: AdRequest = AdRequest.Builder().build()

    private val adMobAdListener: AdListener = object : AdListener() {
        override fun onAdClosed() {
            super.onAdClosed()
            // Once the ad closes, a fresh one is requested with the same request.
            mAdView?.loadAd(adRequest)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            activity?.let {
                // This is the LARGE_BANNER height converted to pixels for this device's density.
                val height = AdSize.LARGE_BANNER.getHeightInPixels(it)
                val layoutParams = containerView.findViewById<LinearLayout>(R.id.bannerAdView).layoutParams
                layoutParams.height = height
                layoutParams.width = screenWidth
                containerView.findViewById<LinearLayout>(R.id.bannerAdView).layoutParams = layoutParams
                containerView.findViewById<LinearLayout>(R.id.bannerAdView).requestLayout()
            }
        }
    }

    /**
     * This must stay above the init block. Initialisers run in source order, so moving it below
     * would reset the width set in init back to 0.
     */
    var screenWidth = 0

    init {
        // With a null activity the WebView keeps its default settings and the row keeps its layout
        // size.
        activity?.let {

            // configure the webview used for legacy adverts
            val bannerWebView = containerView.findViewById<WebView>(R.id.bannerAdWebView)
            val webSettings: WebSettings = bannerWebView.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            val displayMetrics = DisplayMetrics()
            it.windowManager.defaultDisplay.getMetrics(displayMetrics)
            Log.e("SIZE", "width is ${displayMetrics.widthPixels} so height should be ${displayMetrics.widthPixels / 3.75}")

            screenWidth = displayMetrics.widthPixels
            // The row is sized to a 3.75:1 width-to-height ratio, for example 1080 px wide gives
            // 288 px high.
            val height = (displayMetrics.widthPixels / 3.75).toInt()
            val params = containerView.findViewById<LinearLayout>(R.id.bannerAdView).layoutParams

            params.height = height
            params.width = displayMetrics.widthPixels
            containerView.findViewById<LinearLayout>(R.id.bannerAdView).layoutParams = params
            containerView.findViewById<LinearLayout>(R.id.bannerAdView).requestLayout()
        }
    }

}
