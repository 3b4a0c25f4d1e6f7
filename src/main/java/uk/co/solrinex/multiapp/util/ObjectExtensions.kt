/*
 * Extension helpers for lottery screens: they sort balls, format prize amounts, resolve ball-set
 * colours and ids, match ticket results to prize configs, set up RecyclerViews and split balls
 * into display rows. Match counting depends on the ball-id checks defined lower down, and the
 * prize lookup in getCorrespondingPrize expects the PrizeMatchConfig returned by
 * getPrizeMatchConfig or getFloridaMatchConfig. getRowItems turns a flat ball list into RowItems
 * whose layout depends on the lottery's DrawType.
 */
package uk.co.solrinex.multiapp.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
import androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.views.PrizeWithType
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.DrawType
import uk.co.solrinex.multiapp.data.model.enums.RowItemType
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.items.RowItem
import uk.co.solrinex.multiapp.data.model.lottery.BallSet
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.PrizeMatchConfig
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration

/**
 * Kotlin's sortedBy is stable, so the second sort keeps draw order inside each group; non-special
 * balls come first because false sorts before true (draw orders 3,1 for id 1 and 2 for id 2 give
 * 1,3,2).
 */
fun List<BallItem.Result>.sortByDrawOrder(): List<BallItem.Result> {
    return this.sortedBy { it.drawOrder }.sortedBy { it.ballId.isSpecialBallId() }
}

/**
 * Values that fail to parse give null, which sortedBy places before any number; the second stable
 * sort then moves special balls after the others.
 */
fun <T : BallItem.IBallItem>List<T>.sortByAscending(): List<T> {
    return this.sortedBy { it.value.parseToIntOrNull() }.sortedBy { it.ballId.isSpecialBallId() }
}

/**
 * The locale is built from the saved language and country code, so the same value can format
 * differently after the preferences change.
 */
fun Double.formatPrize(currencySymbol: String, useDecimalPlaces: Boolean): String {
    val locale = Locale(AppPreferences.selectedLanguage, AppPreferences.selectedCountry.code)
    val format = NumberFormat.getNumberInstance(locale) as DecimalFormat
    // Without decimals DecimalFormat rounds half-even, so 1234.5 gives 1234; with decimals it
    // always shows two places, as in 1234.50.
    if (!useDecimalPlaces) format.maximumFractionDigits = 0
    else {
        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2
    }
    val fmtString = format.format(this)
    // The symbol is put before the number for any English locale (for example "£1,234.50"); other
    // locales put it after with a space, as in "1.234,50 €".
    return if (
        (locale == Locale.US)
        || (locale == Locale.CANADA)
        || locale.language == "en") {
        "$currencySymbol$fmtString"
    } else {
        "$fmtString $currencySymbol"
    }
}

fun List<PrizeWithType>.toPrizeItem(): List<PrizeItem> {

    return map {
        val rolldown = it.rolldown?.toBoolean() ?: false
        // Null winners, amount or totalAmount become -1.0; the third argument is true only when
        // prizeId is 117.
        val prizeItem = PrizeItem(it.name, it.order, it.prizeId == 117, it.currency, it.winners ?: -1.0, it.amount ?: -1.0, it.totalAmount?: -1.0, it.prizeId, it.rollover.toBoolean(), rolldown)
        Log.d("RolldownLogger", rolldown.toString())
        prizeItem
    }

}

/**
 * Matched balls are counted per kind; ball id 48 is left out of the special count and handled on
 * its own.
 */
fun List<BallItem.Match>.getPrizeMatchConfig(lottery: Lottery, isMultiplier: Boolean): PrizeMatchConfig? {
    val mainBallMatches = this.count { it.match && it.ballId.isMainBallId(lottery) }
    val specialBallMatches = this.count { it.match && it.ballId.isSpecialBallId() && it.ballId != 48 }
    val ball48Matches = (this.filter { it.match && it.ballId == 48 })
    val matchConfig = if (isMultiplier) lottery.prizeMatchMultiplierConfig else lottery.prizeMatchConfig
    var specialBallsToMatch = specialBallMatches
    // With five main matches and any matched id-48 ball, the lookup searches for a config whose
    // specialBalls is -1 instead of the real special count.
    if (mainBallMatches == 5 && ball48Matches.isNotEmpty()) specialBallsToMatch = -1
    // Returns null unless exactly one config has these counts.
    return matchConfig.singleOrNull { it.mainBalls == mainBallMatches && it.specialBalls == specialBallsToMatch }
}

fun List<BallItem.Match>.getFloridaMatchConfig(lottery: Lottery, multiplier: Int): PrizeMatchConfig? {
    val mainBallMatches = this.count { it.match && it.ballId.isMainBallId(lottery) }
    // Here the multiplier, not a special-ball count, is compared with each config's specialBalls
    // field.
    return lottery.prizeMatchConfig.singleOrNull { it.mainBalls == mainBallMatches && it.specialBalls == multiplier}
}

fun PrizeMatchConfig?.getCorrespondingPrize(prizes: List<PrizeItem>, isMultiplier: Boolean, manualMultiplier: Int?, exclusionIds: List<Int>): PrizeItem? {
    // Yields null unless exactly one prize has the config's prizeId.
    val correspondingPrize = prizes.filter{ it.id == this?.prizeId }.singleOrNull()
    // This changes the PrizeItem in the caller's list in place, not a copy.
    if (this != null && correspondingPrize != null) correspondingPrize.specificPrize = this.specificPrize
    if (isMultiplier) {
        Log.d("PrizeIdL", isMultiplier.toString())
        if (manualMultiplier != null) {
            if (correspondingPrize != null && this != null && !exclusionIds.contains(this.prizeId)) {
                // The amount is multiplied in place, so a prize of 10.0 with multiplier 3 becomes
                // 30.0, and a second call on the same list gives 90.0; prize ids in exclusionIds
                // keep their amount.
                correspondingPrize.amount = correspondingPrize.amount * manualMultiplier
            }
        }
    }
    Log.d("PrizeIdL", "${correspondingPrize?.amount}, ${correspondingPrize?.id}")
    return correspondingPrize
}

/**
 * The second ball set counts as special; a lottery with one ball set or none has no special balls.
 */
fun Int.isSpecialBallId(lottery: Lottery): Boolean {
    return if (lottery.ballSets.size > 1) {
        this == lottery.ballSets[1].id
    } else false
}

@ColorRes
fun Int.strokeColour(lottery: Lottery): Int{
    // Ids that match no ball set fall back to the default colour resource.
    return lottery.ballSets.firstOrNull{ it.id == this }?.getStrokeColour() ?: R.color.colourBlack
}

@ColorRes
fun Int.ballColour(lottery: Lottery): Int{
    return lottery.ballSets.firstOrNull{ it.id == this }?.colour ?: R.color.mainLottoBall1Colour
}

@ColorRes
fun Int.textColour(lottery: Lottery): Int {
    return lottery.ballSets.firstOrNull{ it.id == this }?.textColour ?: R.color.colourBlack
}

/**
 * With one ball set or none, every id counts as main.
 */
fun Int.isMainBallId(lottery: Lottery): Boolean {
    return if (lottery.ballSets.size > 1) {
        this == lottery.ballSets[0].id
    } else true
}

/**
 * Returns null for any text toInt rejects, including blank text and values outside the Int range.
 */
fun String.parseToIntOrNull(): Int? {
    return try {
        this.toInt()
    }
    catch (e: Exception) {
        null
    }
}

/**
 * Unlike the overload above, this ignores the lottery and treats every id except 1 as special.
 */
fun Int.isSpecialBallId(): Boolean {
    return this != 1
}

fun RecyclerView.asBallRecycler(context: Context) {
    this.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    // Each call adds another decoration, so calling it twice on one RecyclerView doubles the
    // margins.
    this.addItemDecoration(MarginItemDecoration(left = 3, right = 3))
}

fun RecyclerView.asResultRecycler(context: Context) {
    this.layoutManager = LinearLayoutManager(context, VERTICAL, false)
}

fun Uri.openInBrowser(context: Context){
    ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, this), null)
}

/**
 * Turns 5 into "05" and 12 into "12".
 */
fun Int.appendLeadingZero(): String{
    return if(this < 10) "0$this"
    else this.toString()
}

/**
 * Only 1 is true; 0, 2 and any other value are false.
 */
fun Int.toBoolean(): Boolean {
    return this == 1
}

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}

fun Float.toPx(): Float {
    // Uses the system display density, not that of a given Context.
    return this * Resources.getSystem().displayMetrics.density
}

fun List<BallItem.IBallItem>.getRowItems(lottery: Lottery): ArrayList<RowItem> =
    arrayListOf<RowItem>().also { resultList ->
        val builtRow = arrayListOf<BallItem.IBallItem>()
        // Works on a copy, so the receiver list is never changed.
        val ogRow = arrayListOf<BallItem.IBallItem>().also{ it.addAll(this) }
        var sliceInterval = 8
        var ballsFit = true
        Log.d("FitsBalls", sliceInterval.toString())

        // DrawTypes other than the three below give an empty list.
        when(lottery.drawType){
            DrawType.Standard -> {



                //Determine whether the balls fit properly into rows of 8
                if(ogRow.size > sliceInterval) {
                    // For 9 to 23 balls the row width is cut down until the last row holds no
                    // fewer than four balls: 9 balls try 8, 7 and 6 and settle on 5 (rows 5 and
                    // 4), 10 settle on 6 (rows 6 and 4), 13 keep 8 (rows 8 and 5).
                    if(ogRow.size < 24) {
                        Log.d("FitsBalls", sliceInterval.toString())
                        do {
                            ballsFit = (ogRow.size % sliceInterval == 0 || ogRow.size % sliceInterval > 3)
                            if (!ballsFit) {
                                sliceInterval -= 1
                            } else break
                            // If the width drops to 4, rows of 7 are used instead.
                            if (sliceInterval == 4) {
                                sliceInterval = 7
                                break
                            }
                        } while (!ballsFit)
                    }
                }

                for(ball in ogRow) {

                    builtRow.add(ball)
                    if (builtRow.size == sliceInterval) {
                        resultList.add(
                            RowItem(RowItemType.BallRow,
                                title = "",
                                ballRow = builtRow.toList(),
                                lottery = lottery)
                        )
                        builtRow.clear()
                    }
                }
                // Any leftover balls shorter than a full row form the last row.
                if(builtRow.isNotEmpty()) {
                    resultList.add(
                        RowItem(RowItemType.BallRow,
                                title = "",
                                ballRow = builtRow.toList(),
                                lottery = lottery)
                    )
                    builtRow.clear()
                }
            }

            DrawType.Headered -> {
                // The id-0 placeholder makes the first ball start a new header unless its own id
                // is 0.
                var currentBallSet = BallSet(0)
                ogRow.forEach {
                    if(it.ballId != currentBallSet.id) {
                        // An id not found in the ball sets keeps the previous set, yet a header
                        // with that set's name is still added.
                        currentBallSet = lottery.ballSets.firstOrNull{ set -> set.id == it.ballId } ?: currentBallSet
                        //Wrap up the unfinished ball row
                        if(resultList.isNotEmpty() && builtRow.isNotEmpty()) {
                            resultList.add(
                                    RowItem(RowItemType.BallRow,
                                            title = "",
                                            ballRow = builtRow.toList(),
                                            lottery = lottery)
                            )
                            builtRow.clear()
                        }
                        //Add the header string
                        resultList.add(
                            RowItem(RowItemType.Header,
                                    title = currentBallSet.name,
                                    ballRow = emptyList(),
                                    lottery = lottery)
                        )

                    }
                    builtRow.add(it)

                    // Sets flagged isNonInt give every ball its own NonInt row; other sets fill
                    // rows of eight.
                    if(currentBallSet.isNonInt) {

                        resultList.add(RowItem(RowItemType.NonInt,
                                title = "",
                                ballRow = builtRow.toList(),
                                lottery = lottery))
                        builtRow.clear()

                    }
                    else if (builtRow.size == sliceInterval) {

                        resultList.add(RowItem(RowItemType.BallRow,
                                title = "",
                                ballRow = builtRow.toList(),
                                lottery = lottery))

                        builtRow.clear()
                    }
                }
                if(builtRow.isNotEmpty()) {
                    resultList.add(RowItem(RowItemType.BallRow,
                            title = "",
                            ballRow = builtRow.toList(),
                            lottery = lottery))
                    builtRow.clear()
                }
            }

            DrawType.NonInt -> {
                // Each ball becomes its own single-item row.
                ogRow.forEach {
                    builtRow.add(it)
                    resultList.add(RowItem(RowItemType.SingleItemRow,
                            title = "",
                            ballRow = builtRow.toList(),
                            lottery = lottery))
                    builtRow.clear()
                }
            }

            else -> {}
        }


    }
