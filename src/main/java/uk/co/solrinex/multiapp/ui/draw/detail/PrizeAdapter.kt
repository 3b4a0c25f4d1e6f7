/*
 * Shows a lottery draw's prize breakdown in a RecyclerView, with one row per PrizeItem and a
 * separate footer layout for rows flagged isTotal. Each view holder sizes its columns once, when
 * it is created. It divides the display width by the visible column count, capped at four, and
 * hides switched-off columns by setting them GONE or INVISIBLE with zero width. Binding turns
 * amounts and winner counts into text. Particular lottery and prize id pairs get fixed strings,
 * and null or negative values get a no-data marker, which also reveals the pendingValsView passed
 * in. The update method sets the column flags, dispatches a diff of the two supplied lists, then
 * replaces the backing list.
 */
package uk.co.solrinex.multiapp.ui.draw.detail

import android.app.Activity
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_prize_detail.*
import kotlinx.android.synthetic.main.item_prize_total.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList
import uk.co.solrinex.multiapp.ui.home.viewholders.ViewHolderProvider
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.formatPrize
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.isVisible
import uk.co.solrinex.multiapp.util.makeVisible

/**
 * The items list passed in is the one update clears and refills, so the caller's ArrayList changes
 * with it. showDecimal is forwarded to every formatPrize call.
 */
class PrizeAdapter (private val items: ArrayList<PrizeItem>, private val lottery: Lottery, private val pendingValsView : TextView, var showDecimal: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    /**
     * View type ints are these ordinals, PRIZE 0 and TOTAL 1. getItemViewType, onCreateViewHolder
     * and onBindViewHolder all use ordinal, so the three stay in step.
     */
    enum class ViewType {
        PRIZE,
        TOTAL
    }

    /**
     * Each view holder reads these flags once in its init to size columns, and checkColumn reads
     * them again at bind time. Holders created before a change keep their old widths.
     */
    var showWinnersColumn = false
    var showPrizeFundColumn = false
    var screenWidth= 0

    private var winnersColWidth = 0

    /**
     * The winners column is hidden whenever the lottery has showWinners off. For EuroDreams and
     * EuroMillions it is also hidden unless showWinnersColumn is set, and for every other lottery
     * it shows. Only prize rows use this; total rows test showWinnersColumn directly.
     */
    val shouldHideWinnerColumn: Boolean
        get() {
            return if (!lottery.showWinners) {
                true
            } else if (setOf(LotteryID.EuroDreams.rawValue, LotteryID.EuroMillions.rawValue).contains(lottery.id)) {
                !showWinnersColumn
            } else {
                false
            }
        }

    override fun getItemCount() = items.size

    /**
     * A row uses the footer layout only when its isTotal flag is set. This is why the casts in
     * onBindViewHolder match the holders made in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = if (items[position].isTotal) {
        ViewType.TOTAL
    } else {
        ViewType.PRIZE
    }.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.TOTAL.ordinal) {
            TotalViewHolderProvider(parent.inflate(R.layout.item_prize_total, false))
        } else {
            PrizeViewHolderProvider(parent.inflate(R.layout.item_prize_detail, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == ViewType.TOTAL.ordinal) {
            (holder as TotalViewHolderProvider).bind(items[position])
        } else {
            (holder as PrizeViewHolderProvider).bind(items[position])
        }
    }

    /**
     * The flags are stored before the diff is dispatched, so holders created for the new rows read
     * the new values. The diff compares the two lists given here, not the current items.
     * Afterwards items is replaced by newItems, and an empty newItems leaves the adapter empty.
     */
    fun update(oldItems: List<PrizeItem>, newItems: List<PrizeItem>, winnersColWidth: Int, showWinnersCol: Boolean, showPrizeFundCol: Boolean) {
        this.winnersColWidth = winnersColWidth
        this.showWinnersColumn = showWinnersCol
        this.showPrizeFundColumn = showPrizeFundCol
        DiffUtil.calculateDiff(PrizeDiffUtil(oldItems, newItems)).dispatchUpdatesTo(this)
        items.clear()
        items.addAll(newItems)
    }

    /**
     * Marker returned by getNoDataString when no country and lottery pair below matches.
     */
    val NO_DATA_MARKER = "*"

    /**
     * Every call makes pendingValsView visible, and nothing here hides it again, so any cell that
     * falls back to a no-data marker reveals that view. It returns a dagger instead of the
     * asterisk for lottery 379 under any of the listed country ids, and for lottery 467 under
     * country 30.
     */
    fun getNoDataString(): String {
        pendingValsView.visibility = View.VISIBLE
        if (listOf(19, 15, 11, 16, 17, 22).contains(AppPreferences.selectedCountry.id)
                && lottery.id == 379L) {
            return "†"
        }else if(listOf(30).contains(AppPreferences.selectedCountry.id)
                && lottery.id == 467L){
            return "†"
        }
        else{
            return NO_DATA_MARKER
        }
    }

    /**
     * A hidden column gets an empty string and leaves pendingValsView untouched. Only a shown
     * column gets the marker and its side effect.
     */
    fun checkColumn(showColumn: Boolean): String {
        if(showColumn){
            return getNoDataString()
        }else{
            return ""
        }
    }

    /**
     * Groups thousands and drops decimals. For example, 1234567.0 gives "1,234,567". DecimalFormat
     * rounds half-even by default, so 2.5 gives "2".
     */
    private fun formatWinners(winners: Double?) = DecimalFormat("#,###").format(winners)

    inner class TotalViewHolderProvider(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer,
        ViewHolderProvider<PrizeItem> {

        // Base column count is lottery.columnCount(), plus one for the local winners column, minus one
        // without a prize fund. It must end up at least 1, because the division below has no lower
        // bound.
        init {
            var columnCount = lottery.columnCount()
            if (showWinnersColumn) columnCount++
            if (!showPrizeFundColumn) columnCount--
            val displayMetrics = DisplayMetrics()
            // The inflated view's context must be an Activity, or this cast throws.
            val activity = containerView.context as Activity
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            //set widths of text views based on how many columns
            val columnWidth = displayMetrics.widthPixels / Math.min(columnCount, 4)
            // This width is overwritten below by the showWinnersColumn branch.
            totalLocalWinners.layoutParams = totalLocalWinners.layoutParams.apply { width = columnWidth }
            // The footer spans every column, so past four columns it is wider than the display: 6
            // columns at 270 px gives 1620 px.
            footerConstraint.layoutParams = footerConstraint.layoutParams.apply { width = (displayMetrics.widthPixels / Math.min(columnCount, 4)) * (columnCount) }
            totalTitle.layoutParams = totalTitle.layoutParams.apply { width = columnWidth }
            // Each hidden column is set GONE with width 0, so it takes no horizontal space.
            if(!lottery.showPrize){
                totalPrize.visibility = View.GONE
                totalPrize.layoutParams = totalPrize.layoutParams.apply { width = 0 }
            }else{
                totalPrize.layoutParams = totalPrize.layoutParams.apply { width = columnWidth }
            }
            if(!showPrizeFundColumn){
                totalPrizeFund.visibility = View.GONE
                totalPrizeFund.layoutParams = totalPrizeFund.layoutParams.apply { width = 0 }
            }else{
                totalPrizeFund.layoutParams = totalPrizeFund.layoutParams.apply { width = columnWidth }
            }
            if(!showWinnersColumn){
                totalLocalWinners.visibility = View.GONE
                totalLocalWinners.layoutParams = totalLocalWinners.layoutParams.apply { width = 0 }
            }else{
                totalLocalWinners.layoutParams = totalLocalWinners.layoutParams.apply { width = columnWidth }
            }
            totalWinners.layoutParams = totalWinners.layoutParams.apply { width = columnWidth }

            // Runs before bind, so the logged texts are still the layout's defaults.
            Log.d("WidthCalculations", "${totalTitle?.layoutParams?.width}, ${totalPrize?.layoutParams?.width}, ${totalLocalWinners?.layoutParams?.width}, ${totalPrizeFund?.layoutParams?.width}, ${totalWinners?.layoutParams?.width}, ${footerConstraint.layoutParams.width}")
            Log.d("WidthCalculations", "${totalTitle?.isVisible()}, ${totalPrize?.isVisible()}, ${totalLocalWinners?.isVisible()}, ${totalPrizeFund?.isVisible()}, ${totalWinners?.isVisible()}")
            Log.d("WidthCalculations", "${totalTitle?.text}, ${totalPrize?.text}, ${totalLocalWinners?.text}, ${totalPrizeFund?.text}, ${totalWinners?.text}")

        }

        override fun bind(model: PrizeItem) {
            with(containerView) {
                // Null and negative local winner counts both fall back to checkColumn, which is
                // blank when the column is hidden.
                totalLocalWinners.text = when{
                    model.winners == null -> checkColumn(showWinnersColumn)
                    model.winners < 0 -> checkColumn(showWinnersColumn)
                    else -> formatWinners(model.winners)
                }
                totalPrizeFund.text = when{
                    model.totalAmount == null -> checkColumn(showPrizeFundColumn)
                    model.totalAmount < 0 -> checkColumn(showPrizeFundColumn)
                    else -> model.totalAmount?.let { formatPrize(it, model.currency, showDecimal) }
                }
                val wins =  model.totalWinners

                when{
                    // with is inline, so this return leaves bind itself. totalWinners is then not
                    // made visible and keeps whatever text and visibility it already had.
                    wins == null -> {return}
                    wins < 0 -> totalWinners.text = "-"
                    else -> {
                        // On a rollover the count is replaced by the rollover label in bold.
                        if(model.rollover){
                            totalWinners.setTypeface(totalWinners.typeface, Typeface.BOLD)
                            totalWinners.text =
                                containerView.resources.getString(R.string.screens_drawDetail_rollover)
                        }else{
                            totalWinners.text = formatWinners(model.totalWinners)
                        }
                    }
                }
                totalWinners.makeVisible()
            }
        }


    }

    inner class PrizeViewHolderProvider(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer,
        ViewHolderProvider<PrizeItem> {

        init {
            var columnCount = lottery.columnCount()
            if (showWinnersColumn) columnCount++
            if (!showPrizeFundColumn) columnCount--
            if (lottery.id == LotteryID.Pick3.rawValue) {
                columnCount = 2
            }
            val displayMetrics = DisplayMetrics()
            val activity = containerView.context as Activity
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            //set widths of text views based on how many columns
            val columnWidth = displayMetrics.widthPixels / Math.max(1, (Math.min(columnCount, 4)))
            winners_view.layoutParams = winners_view.layoutParams.apply { width = columnWidth }
            Log.d(
                "Measure",
                "${displayMetrics.widthPixels}, $columnCount, ${Math.min(
                    columnCount,
                    4
                )}, ${cellConstraint.layoutParams.width}"
            )
            if(!lottery.showMatch){
                prizeName.visibility = View.GONE
                prizeName.layoutParams = prizeName.layoutParams.apply { width = 0 }}else{
                prizeName.layoutParams = prizeName.layoutParams.apply { width = columnWidth }
            }
            if(!lottery.showPrize){
                // prize is made INVISIBLE where the other columns use GONE, but its zero width
                // still frees the space.
                prize.visibility = View.INVISIBLE
                prize.layoutParams = prize.layoutParams.apply { width = 0 }}else{
                prize.layoutParams = prize.layoutParams.apply { width = columnWidth }
            }
            if(!showPrizeFundColumn){
                prizeFund.visibility = View.GONE
                // The prizeFund text is hidden while its container prizeFund_view is the one
                // shrunk to zero width.
                prizeFund_view.layoutParams = prizeFund_view.layoutParams.apply { width = 0 }}else{
                prizeFund_view.layoutParams = prizeFund_view.layoutParams.apply { width = columnWidth }
            }
            if(shouldHideWinnerColumn){
                winners.visibility = View.GONE
                winners_view.layoutParams = winners_view.layoutParams.apply { width = 0 }}else{
                winners_view.layoutParams = winners_view.layoutParams.apply { width = columnWidth }
            }
            // The total winners column always gets a full column width, whatever the flags.
            totalwinners_view.layoutParams = totalwinners_view.layoutParams.apply { width = columnWidth }
        }

        fun getWinnersText(model: PrizeItem): String{
            // The ranges are half-open, so prize ids 333–340 and 103–110 match for California. The
            // cross is returned before any null or negative check.
            if(AppPreferences.selectedCountry.id == Country.California.id && (333 <= model.id && model.id < 341 || 103 <= model.id && model.id < 111)){
                // a cross is shown for these prizes
                return "✝"
            }
            return when{
                model.winners == null -> checkColumn(showWinnersColumn)
                model.winners < 0 -> checkColumn(showWinnersColumn)
                else -> formatWinners(model.winners)
            }
        }

        override fun bind(model: PrizeItem) {
            with(containerView) {

                prizeName.text = model.name
                Log.e("SHOWING ROW", model.toString())
                winners.text = getWinnersText(model)
                prize.text = getPrizeText(model)
                prizeFund.text = getTotalPrizeFundText(model)

                Log.d("MODELID", model.id.toString())

                // The rollover label in the prize fund column is used only when the winners column
                // is hidden.
                if(shouldHideWinnerColumn){
                    rolloverPrizeFundText.visibility = if (model.rollover || model.rolldown) View.VISIBLE else View.GONE
                    if(model.rolldown){
                        // A rolldown reads Rolldown, a rollover Rollover.
                        rolloverPrizeFundText.text = "Rolldown"
                    }else{
                        rolloverPrizeFundText.setText(R.string.screens_drawDetail_rollover)
                    }
                }else{
                    rolloverPrizeFundText.visibility = View.GONE
                }
                var totalWinners = model.totalWinners
                // Starts hidden, as do both rollover labels. Both early returns below leave it
                // hidden, and every other path shows it at the end. This also means
                // rolloverWinnersText stays visible only when an early return skips the reset below.
                totalwinners_view.visibility = View.GONE
                rolloverWinnersText.visibility = View.GONE
                rolloverTotalWinnersText.visibility = View.GONE
                // Rolldown is checked after rollover, so when both are set the two labels read
                // Rolldown.
                if(model.rollover){
                    rolloverWinnersText.setText(R.string.screens_drawDetail_rollover)
                    rolloverTotalWinnersText.setText(R.string.screens_drawDetail_rollover)
                    rolloverWinnersText.visibility = View.VISIBLE
                    rolloverTotalWinnersText.visibility = View.VISIBLE
                }
                if(model.rolldown){
                    rolloverWinnersText.text = "Rolldown"
                    rolloverTotalWinnersText.text = "Rolldown"
                    rolloverWinnersText.visibility = View.VISIBLE
                    rolloverTotalWinnersText.visibility = View.VISIBLE
                }
                when {
                    // A null total returns from bind and keeps the total winners column hidden.
                    totalWinners == null -> {
                        return
                    }
                    // A negative total falls back on the row's own winners. For example,
                    // totalWinners -1 with winners 12 shows "12", and winners -1 shows the no-data
                    // marker.
                    totalWinners < 0 -> {
                        if(model.winners == null){ return}
                        // This branch sets no text, so totalWinnersDetail keeps whatever text the
                        // view already held.
                        if(AppPreferences.selectedCountry.id == 19 && lottery.id == 379L){
                            // nothing shown for this country and lottery
                        }else if(model.winners < 0){
                            totalWinnersDetail.text = getNoDataString()
                        }else{
                            totalWinnersDetail.text = formatWinners(model.winners)
                        }
                    }
                    else -> totalWinnersDetail.text = formatWinners(totalWinners)
                }
                // Reaching here shows the total winners column and hides rolloverWinnersText,
                // while rolloverTotalWinnersText keeps the visibility set above.
                totalwinners_view.visibility = View.VISIBLE
                rolloverWinnersText.visibility = View.GONE
            }
        }

        /**
         * The prize id 51 check runs before the lottery exclusion, so it applies to every lottery.
         */
        private fun getTotalPrizeFundText(model: PrizeItem): String {
            // For prize id 51 an amount of exactly 0.0 shows "-".
            if (model.id == 51 && model.totalAmount == 0.0) return "-"
            // These lotteries get a blank prize fund even for negative amounts, so pendingValsView
            // is not revealed for them.
            if (lottery.id in 204..207
                    || lottery.id in arrayListOf(LotteryID.ClassicLotto.rawValue, LotteryID.RollingCash5.rawValue)) {
                // never show total prize fund for these lotteries
                return ""
            } else {
                if(AppPreferences.selectedCountry.id == Country.California.id && (333 <= model.id && model.id < 341 || 103 <= model.id && model.id < 111)){
                    // a cross is shown for these prizes
                    return "✝"
                }
                // Null and negative amounts go through checkColumn, blank when the prize fund
                // column is hidden. Other amounts are formatted with the row's currency and
                // showDecimal.
                return when{
                    model.totalAmount == null -> checkColumn(showPrizeFundColumn)
                    model.totalAmount < 0 -> checkColumn(showPrizeFundColumn)
                    else -> formatPrize(model.totalAmount, model.currency, showDecimal)
                }
            }
        }

        /**
         * The rules are checked in a fixed order and the first match returns. A specificPrize from
         * the lottery's prizeMatchConfig therefore overrides every rule below it.
         */
        private fun getPrizeText(model: PrizeItem): String {
            val lotteryInfo = LotteryList.lotteries.find { it.id == this@PrizeAdapter.lottery.id }
            // singleOrNull gives null when no entry matches or when more than one does, so
            // duplicated prizeId entries fall through to the rules below.
            lotteryInfo?.prizeMatchConfig?.singleOrNull{ it.prizeId == model.id }?.specificPrize?.let { return it }
            if(this@PrizeAdapter.lottery.id == 93L && model.id == 4){
                // An amount of exactly -1.0 returns a literal asterisk without calling
                // getNoDataString, so pendingValsView is not revealed here.
                if(model.amount == -1.0){
                    return "*"
                } else{
                    return formatPrize(model.amount, model.currency, showDecimal) + " ✝"
                }
            }

            if(this@PrizeAdapter.lottery.id == 690L && model.id == 394){
                return "£10K p/m for life*"
            }
            if(this@PrizeAdapter.lottery.id == 690L && model.id == 10){
                return "£10K p/m for a year"
            }
            if (this@PrizeAdapter.lottery.id == LotteryID.LuckyForLife.rawValue && model.id == 472) {
                return "$1k a day for life*"
            }
            if (this@PrizeAdapter.lottery.id == LotteryID.LuckyForLife.rawValue && model.id == 10) {
                return "$25k a year for life*"
            }
            // prizes given as free tickets or plays
            when (this@PrizeAdapter.lottery.id) {
                40L -> if (model.id == 27) return "Free Ticket"
                68L -> if (model.id == 546) return "Free Ticket"
                81L -> if (model.id == 27) return "Free Play"
                17L, 415L, 439L -> if (model.id == 4) {
                    return "Free Ticket"
                }
                2L -> if (model.id == 27) {
                    // The amount is truncated to an int and the currency is prepended as is,
                    // without formatPrize. For example, 2.75 gives the currency followed by "2 +
                    // Free Ticket", and 0.5 truncates to 0 and gives "Free Ticket".
                    return if (model.amount.toInt() > 0){model.currency +  "${model.amount.toInt()} + Free Ticket"}else{"Free Ticket"}
                }
            }
            Log.d("LottoIn", "${model.amount.toInt()}, ${model.id}")
            if(this@PrizeAdapter.lottery.id == 696L &&  listOf(606, 607, 608,609,605,415).contains(model.id)) {
                Log.d("LottoIn", "${model.amount.toInt()}, ${model.id}")
                // This follows the same positive-or-free pattern, but with the amount passed
                // through formatPrize.
                return if (model.amount.toInt() > 0) {formatPrize(model.amount, model.currency, showDecimal) + " + Free Bet" }else{"Free Bet"}
            }
            when(this@PrizeAdapter.lottery.id){
                13L -> if (model.id == 250) return "Xtra Ticket Wins $2"
                467L -> {
                    if (model.id == 346) return "$1,000 a day for life*"
                    if (model.id == 10) return "$1,000 a week for life*"
                }
                740L -> {
                    if (model.id == 474 || model.id == 475) return "Free Bet"
                }
                330L -> {
                    if (model.id == 174 || model.id == 27) return "Free Ticket"
                }
                // Both Florida lotteries share these two prize id mappings.
                Lottery.Florida.id, Lottery.FloridaDouble.id ->{
                    when(model.id){
                        27 -> return "Free Ticket"
                        600 -> return "Xtra Ticket Wins Free Ticket"

                    }

                }
            }
            // This runs after the fixed-string rules, so those still apply to lotteries 204 to
            // 207. Only unmatched prizes are blanked here.
            if(lottery.id in 204..207) return "" // never show prize data for these lotteries
            // Negative amounts reveal pendingValsView through getNoDataString.
            if(model.amount < 0.0) return getNoDataString()
            if(model.id == 51 && (this@PrizeAdapter.lottery.id == 8L || this@PrizeAdapter.lottery.id == 45L || this@PrizeAdapter.lottery.id == 46L) ) return formatPrize(model.amount, model.currency, showDecimal) + "*" // add prize asterix here
            return formatPrize(model.amount, model.currency, showDecimal)}
    }

    /**
     * Both callbacks compare whole items with equals, so an item whose contents changed counts as
     * a different item and is dispatched as a removal plus an insertion, not a change. getOrNull
     * makes an out-of-range position compare as null.
     */
    private class PrizeDiffUtil(private val oldItems: List<PrizeItem>, private val newItems: List<PrizeItem>) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems.getOrNull(oldItemPosition) == newItems.getOrNull(newItemPosition)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

            return oldItems.getOrNull(oldItemPosition) == newItems.getOrNull(newItemPosition)
        }
    }



}
