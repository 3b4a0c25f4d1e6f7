/*
 * Builds a vertical stack of four child views in code: a heading, the countdown text, the jackpot
 * line and a rounded button. initialise stores the draw time, fills the jackpot line and draws the
 * remaining time once. A one-second RxJava interval, started on attach or straight from initialise
 * when already attached, redraws the time, and detach disposes it. The button is filled separately
 * by bindActionButton, in any order relative to initialise.
 */
package uk.co.solrinex.multiapp.ui.common.widgets

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.entities.NextJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.TicketEntity
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.formatPrize
import uk.co.solrinex.multiapp.util.openInBrowser
import uk.co.solrinex.multiapp.util.toPx
import uk.co.solrinex.multiapp.util.visibleIf

/**
 * Counts down, second by second, to a lottery's next draw and shows its next jackpot, with an
 * optional button to buy a ticket.
 */
class DrawCountdown @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The label helper sets colour and size; only a size above 16 is made bold, which here means
     * just the countdown.
     */
    private val title = label(R.color.colourDarkerGray, 14F).apply {
        setText(R.string.screens_mainResults_nextDraw)
    }
    private val countdown = label(R.color.colourCountdown, 20F)
    private val jackpotText = label(R.color.colourBlack, 16F)
    private val actionButton = RoundedButton(context)

    /** The next draw's time in epoch millis; 0 until initialise runs. */
    private var nextDrawDateTime = 0L
    /**
     * The running interval subscription, or null after detach; startTicking replaces it rather
     * than adding a second one.
     */
    private var ticker: Disposable? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(0, 8.toPx(), 0, 8.toPx())
        addView(title)
        addView(countdown)
        addView(jackpotText)
        addView(actionButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = 8.toPx()
        })
        // The jackpot line and the button stay hidden until initialise and bindActionButton decide
        // to show them.
        jackpotText.visibility = View.GONE
        actionButton.visibility = View.GONE
    }

    fun initialise(lottery: Lottery, nextDrawDateTime: Long, jackpot: NextJackpotEntity?) {
        this.nextDrawDateTime = nextDrawDateTime
        jackpotText.visibleIf(jackpot != null)
        jackpot?.let {
            val amount = it.jackpot.formatPrize(it.currency, false)
            // For the lottery whose id matches that one LotteryID, the formatted amount is first
            // wrapped in a second string before going into the jackpot line; every other lottery
            // puts the amount in directly.
            jackpotText.text = context.getString(
                R.string.screens_mainResults_nextJackpot,
                if (lottery.id == LotteryID.EuroDreams.rawValue) context.getString(R.string.screens_mainResults_monthForLife, amount) else amount
            )
        }
        // Drawn right away so the text is correct before the first tick, which the interval only
        // emits a second later.
        showRemaining()
        // When the view is not yet attached, onAttachedToWindow starts the ticker instead; when it
        // is, this restarts the ticker for the new time.
        if (isAttachedToWindow) startTicking()
    }

    /**
     * Shows a button that opens where a ticket for the next draw is sold. Without one, the button
     * is hidden, or shown disabled when [needNegativeActions] is set.
     */
    fun bindActionButton(ticket: TicketEntity?, needNegativeActions: Boolean) {
        // The button shows when there is a ticket, or when needNegativeActions asks for the
        // disabled state; a null ticket with the flag false hides it.
        actionButton.visibleIf(ticket != null || needNegativeActions)
        if (ticket != null) {
            actionButton.text = ticket.label
            actionButton.toggleEnabled(true)
            actionButton.setOnClickListener { Uri.parse(ticket.url).openInBrowser(context) }
        } else {
            actionButton.setText(R.string.screens_mainResults_noTicketSale)
            actionButton.toggleEnabled(false)
            // Clearing the listener keeps a reused widget from opening an earlier ticket's URL.
            actionButton.setOnClickListener(null)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startTicking()
    }

    override fun onDetachedFromWindow() {
        // Disposed before super so no tick redraws a view that has left the window.
        ticker?.dispose()
        ticker = null
        super.onDetachedFromWindow()
    }

    private fun startTicking() {
        // Any earlier interval is disposed first so two tickers never run together.
        ticker?.dispose()
        // A draw time already past, or the 0 default before initialise, starts nothing;
        // showRemaining has already shown the closed text.
        if (nextDrawDateTime <= System.currentTimeMillis()) return
        // Ticks arrive on the main thread, so showRemaining can set text directly; an error is
        // only printed.
        ticker = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe({ showRemaining() }, { it.printStackTrace() })
    }

    private fun showRemaining() {
        // Whole seconds left, truncated: 90,061,000 ms gives 90,061 s, shown as 1 day, 1 hour, 1
        // minute and 1 second.
        val seconds = (nextDrawDateTime - System.currentTimeMillis()) / 1000
        // The heading is hidden once no whole second remains, which includes the last partial
        // second.
        title.visibleIf(seconds > 0)
        if (seconds > 0) {
            countdown.text = context.getString(
                R.string.screens_mainResults_countdownFormat,
                seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60
            )
        } else {
            // The draw has started: nothing is left to count.
            countdown.setText(R.string.screens_mainResults_drawClosed)
            // This stops the ticker from inside its own tick; the field keeps the disposed
            // reference until the next start or detach.
            ticker?.dispose()
        }
    }

    private fun label(colour: Int, size: Float) = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, colour))
        textSize = size
        gravity = Gravity.CENTER
        // The size is in sp, since the textSize setter takes scaled pixels.
        if (size > 16F) setTypeface(typeface, Typeface.BOLD)
    }
}
