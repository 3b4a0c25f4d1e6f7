/*
 * Shows how long ago the last update check happened and refreshes that text once a second, and
 * passes taps on the check button to the item's click listener. Each call to bind disposes the
 * previous ticker subscription, then starts a new one only when the item has a date, so one view
 * holder runs at most one ticker.
 */
package uk.co.solrinex.multiapp.ui.home.viewholders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton

class UpdateCheckViewHolderProvider(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer,
    ViewHolderProvider<HomeAdapterItem.UpdateCheckItem> {

    /**
     * Holds the running ticker so the next bind can stop it before this view shows another item.
     */
    var tickerSubscription: Disposable? = null
    /**
     * The initial delay of 0 makes the first tick fire at once. Each subscribe starts its own
     * timer, and ticks are delivered on the main thread so the TextView can be written directly.
     */
    val ticker: Observable<Long> = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    override fun bind(model: HomeAdapterItem.UpdateCheckItem) {
        // Without this, a recycled view would run two tickers that write different dates into the
        // same TextView.
        tickerSubscription?.dispose()
        // When the date is null, no ticker runs and the lastUpdated text keeps whatever it showed
        // before.
        if (model.lastUpdatedDate != null) {
            // The tick value is ignored. Each tick recomputes the span against the current clock
            // with second resolution, so the text moves from seconds to minutes as time passes.
            tickerSubscription = ticker.subscribe(
                { thisTick ->
                    containerView.findViewById<TextView>(R.id.lastUpdated).text =
                        DateUtils.getRelativeTimeSpanString(
                            model.lastUpdatedDate.time,
                            System.currentTimeMillis(),
                            DateUtils.SECOND_IN_MILLIS
                        )
                },
                { it.printStackTrace() })
        }

        containerView.findViewById<RoundedButton>(R.id.updateCheck)
            .setOnClickListener(model.clickListener)
    }
}
