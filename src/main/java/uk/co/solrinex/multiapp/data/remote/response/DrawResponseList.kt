package uk.co.solrinex.multiapp.data.remote.response

import java.util.Date

/** The server's check of one scanned ticket: each draw it covers, line by line. */
data class DrawResponseList(val lotteryId: Long, val draws: List<Draw>) {

    data class Draw(val drawNumber: Int?, val resultDate: Date, val lines: List<Line>)

    data class Line(
        val name: String,
        val ballsInt: List<BallInt>?,
        val ballsNonInt: List<BallNonInt>?,
        val message: String,
        val won: Boolean
    )

    data class BallInt(val match: Boolean?, val value: String, val id: Int)

    data class BallNonInt(val value: String?)
}
