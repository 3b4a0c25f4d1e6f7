/*
 * Each function passes its arguments unchanged to the extension of the same name, with the first
 * argument as the receiver. Each one adds nothing beyond that call, so results, nulls and
 * exceptions are exactly those of the extensions.
 */
package uk.co.solrinex.multiapp.util

import uk.co.solrinex.multiapp.data.local.db.views.PrizeWithType
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.PrizeMatchConfig

// Plain-call forms of the prize extensions in ObjectExtensions.kt, as the screens call them.

fun formatPrize(prize: Double, currency: String, showDecimal: Boolean): String = prize.formatPrize(currency, showDecimal)

fun toPrizeItem(prizes: List<PrizeWithType>): List<PrizeItem> = prizes.toPrizeItem()

/**
 * The multiplier is a flag here; the Florida form below takes it as a number instead.
 */
fun getPrizeMatchConfig(balls: List<BallItem.Match>, lottery: Lottery, isMultiplier: Boolean): PrizeMatchConfig? =
    balls.getPrizeMatchConfig(lottery, isMultiplier)

fun getFloridaMatchConfig(balls: List<BallItem.Match>, lottery: Lottery, multiplier: Int): PrizeMatchConfig? =
    balls.getFloridaMatchConfig(lottery, multiplier)

/**
 * config may be null and is still used as the receiver, so the extension it calls must be declared
 * on PrizeMatchConfig? and decide for itself what a null config yields.
 */
fun getCorrespondingPrize(
    config: PrizeMatchConfig?, prizes: List<PrizeItem>, isMultiplier: Boolean, manualMultiplier: Int?, exclusionIds: List<Int>
): PrizeItem? = config.getCorrespondingPrize(prizes, isMultiplier, manualMultiplier, exclusionIds)
