package uk.co.solrinex.multiapp.data.model.items

import java.util.Date
import uk.co.solrinex.multiapp.data.local.db.entities.ResultJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.model.lottery.Lottery

/** A result on the draw detail screen: jackpot, prizes of the selected and default countries, information. */
class ResultDetailItem(
    lottery: Lottery,
    resultWithBalls: ResultWithBalls,
    val jackpot: ResultJackpotEntity?,
    val localPrizes: ArrayList<PrizeItem>,
    val totalPrizes: MutableList<PrizeItem>,
    val additionalInformation: ArrayList<AdditionalInformationItem>,
    val lastUpdated: Date?,
) : ResultItem(lottery, resultWithBalls)
