package uk.co.solrinex.multiapp.data.remote.response

import java.util.Date

/**
 * The server's answer to hello: what changed since the timestamp the app sent (null lists and
 * sections are unchanged), the update state of the app's version and [timestamp], the server
 * time to send with the next hello.
 */
data class HelloResponse(
    val timestamp: Date?,
    val lotteries: List<HelloLottery>?,
    val update: Update?,
    val general: General?,
    val resynchronize: Resynchronize?,
    val ads: List<Advert>?,
    val message: Message?,
    val games: Games?,
    val nextJackpots: List<NextJackpot>?,
    val tickets: List<Ticket>?,
    val results: List<HelloResult>?
) {
    /** [drawCountdown] is the next draw's time in epoch millis. */
    data class HelloLottery(val id: Long, val drawCountdown: Long, val canBeSelected: Boolean)

    /** [canContinue] 0: the app must be updated from [url]; 1: an update is offered. */
    data class Update(val canContinue: Int?, val url: String, val version: String?)

    data class General(val disable: Int?, val ticketScanner: Int?)

    /** [configuration]: the lotteries' configuration changed and must be fetched again. */
    data class Resynchronize(val configuration: Boolean)

    data class Advert(
        val position: String,
        val url: String?,
        val source: String?,
        val mode: Int?,
        val time: Int?,
        val visits: Int?,
        val skipLabel: String?,
        val skipDelay: Int?
    )

    data class Message(val label: String, val url: String)

    data class Games(val enabled: Int?, val url: String?)

    data class NextJackpot(val lotteryId: Long, val countryId: Int, val jackpot: Double, val currency: String, val drawDate: Date?)

    /** A link where a ticket for the lottery's next draw can be bought. */
    data class Ticket(val lotteryId: Long, val label: String, val url: String)

    /** A result that is new or changed; its details come from the results call. */
    data class HelloResult(val id: Long, val lotteryId: Long, val active: Boolean)
}
