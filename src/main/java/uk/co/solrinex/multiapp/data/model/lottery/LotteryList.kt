/*
 * Supplies the fixed list of lotteries and a list of raffles, and turns raffles into id strings,
 * either as a list filtered by the selected country or as one comma-joined string.
 */
package uk.co.solrinex.multiapp.data.model.lottery

import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences

object LotteryList {

    /**
     * A getter, so each read builds a new list.
     */
    val lotteries: List<Lottery>
        get() = listOf(
            Lottery.Florida,
            Lottery.FloridaDouble,
            Lottery.FloridaFantasy5,
            Lottery.FloridaFantasy5Midday,
            Lottery.FloridaJackpotTriplePlay,
            Lottery.FloridaPick2Evening,
            Lottery.FloridaPick2Midday,
            Lottery.FloridaPick3Evening,
            Lottery.FloridaPick3Midday,
            Lottery.FloridaPick4Evening,
            Lottery.FloridaPick4Midday,
            Lottery.FloridaPick5Evening,
            Lottery.FloridaPick5Midday,
            Lottery.MegaMillions,
            Lottery.Powerball,
            Lottery.PowerballDouble,
            Lottery.CashPop,
        )
    /**
     * Empty, so both raffle helpers below return an empty result.
     */
    val raffles: List<Lottery>
        get() = listOf()

    fun allRaffleItems(): ArrayList<String> {

        // Keeps raffles with no dominant country or one matching the stored country setting.
        val raffleList = ArrayList(raffles.filter {
            it.dominantCountry == null || it.dominantCountry == AppPreferences.selectedCountry
        })

        val raffleIDList = ArrayList<String>()
        for (raffle in raffleList) {
            raffleIDList.add(raffle.id.toString())
        }

        return raffleIDList
    }

    fun allRaffleItemsAsString(): String {
        var commaString = ""

        for (lottery in raffles) {
            // A comma goes before each id but the first, so ids 3 and 7 give "3,7"; no country
            // filter applies here.
            if (commaString.isNotEmpty()) {
                commaString += ","
            }
            commaString += lottery.id
        }
        return commaString
    }
}
