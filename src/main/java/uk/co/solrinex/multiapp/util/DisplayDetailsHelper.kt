/*
 * Turns a prize for a given lottery and prize id into display text. A prize-specific text from
 * that lottery's config wins first. Otherwise fixed lottery and prize id pairs return set labels,
 * and any other prize goes to formatPrize, or shows "Win" when negative.
 */
package uk.co.solrinex.multiapp.util

import android.util.Log

import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList

fun getPrizeDisplay(
    lottoID: Long,
    prizeID: Int,
    prize: Double,
    currency: String,
    showDecimal: Boolean
): String {

    // If no lottery has this id, lottoObj is null, the config step is skipped, and only the fixed
    // cases and the fallback apply.
    val lottoObj = LotteryList.lotteries.find { it.id == lottoID }

    // A specific prize text applies only when exactly one config matches the prize id
    lottoObj?.prizeMatchConfig?.singleOrNull { it.prizeId == prizeID }?.specificPrize?.let {
        Log.d("TestSpecific", it)
        // The early return lets config text override every fixed case below, even for the same
        // ids.
        return it
    }

    if ((lottoID == 17L || lottoID == 415L || lottoID == 439L) && prizeID == 4) {
        return "Free Ticket"
    } else if (lottoID == 696L && listOf(606, 607, 608, 609, 415, 605).contains(prizeID)) {
        // toInt truncates toward zero, so 0.5 counts as no cash and gives just "Free Bet".
        if (prize.toInt() > 0) {
            return "${formatPrize(prize, currency, showDecimal)} + Free Bet"
        } else {
            return  "Free Bet"
        }
    } else if (lottoID == 2L && prizeID == 27) {
        val wholePrize = prize.toInt()
        if (wholePrize>0){
            // This skips formatPrize and joins the currency to the whole number, so 5.75 with "£"
            // gives "£5 + Free Ticket".
            return   currency + wholePrize + " + Free Ticket"
        }else{
            return   "Free Ticket"
        }

    } else if (lottoID == 40L && prizeID == 27) {
        return "Free Ticket"
    } else if (lottoID == 81L && prizeID == 27) {
        return "Free Play"
    } else if (lottoID == 13L && prizeID == 250) {
        return "Xtra Ticket Wins $2"
    } else if (lottoID == 690L && prizeID == 394) {
        return "£10K p/m for life"
    } else if (lottoID == 690L && prizeID == 10) {
        return "£10K p/m for a year"
    } else if (lottoID == 467L && prizeID == 346) {
        return "$1,000 a day for life"
    } else if (lottoID == 467L && prizeID == 10) {
        return "$1,000 a week for life"
    } else if (lottoID == 740L && (prizeID == 474 || prizeID == 475)) {
        return "Free Bet"
    } else if (lottoID == 330L && (prizeID == 174 || prizeID == 27)) {
        return "Free Ticket"
    }


    // Reached only when no earlier branch has returned.
    if((lottoID == Lottery.Florida.id || lottoID == Lottery.FloridaDouble.id) && prizeID == 27){
        return "Free Ticket"
    }else if ((lottoID == Lottery.Florida.id || lottoID == Lottery.FloridaDouble.id) && prizeID == 600){
        return "Xtra Ticket Wins Free Ticket"
    }



    // Zero still goes through formatPrize; only a negative prize shows "Win".
    return if (prize < 0) {
        "Win"
    } else {
        formatPrize(prize, currency, showDecimal) // General fallback
    }



}
