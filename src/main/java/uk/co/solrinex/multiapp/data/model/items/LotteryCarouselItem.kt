/*
 * Wraps a single Lottery as a list item; equality compares the lottery alone.
 */
package uk.co.solrinex.multiapp.data.model.items

import uk.co.solrinex.multiapp.data.model.lottery.Lottery

data class LotteryCarouselItem(val lottery: Lottery)
