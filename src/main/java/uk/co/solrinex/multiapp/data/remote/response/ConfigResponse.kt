/*
 * Holds one lottery's configuration as a list of revisions, each carrying its prize groups,
 * machines, balls, ball sets, information types and locations; the nested types only carry data
 * and have no behaviour.
 */
package uk.co.solrinex.multiapp.data.remote.response

import java.util.Date
import uk.co.solrinex.multiapp.data.model.enums.NumberType

/** One lottery's configuration, as stored by ConfigRepository. */
data class ConfigResponse(
    val id: Long,
    val lotteryName: String?,
    val resultsMaxAgeDays: Int,
    val revisions: List<Revision>
) {
    /**
     * A revision's id is what ResultResponse.revisionId points to; its startDate may be null.
     */
    data class Revision(
        val id: Long,
        val startDate: Date?,
        val ballsInOrder: Boolean,
        val multipleDrawsPerDay: Boolean,
        val groups: List<Group>,
        val machines: List<Machine>,
        val balls: List<Ball>,
        val ballSets: List<BallSet>,
        val informationTypes: List<InformationType>,
        val locations: List<Location>
    )

    data class Group(val id: Long, val name: String, val groupOrder: Int, val prizes: List<Prize>)

    data class Prize(val id: Int, val prizeName: String?, val currency: String?, val prizeOrder: Int?)

    data class Machine(val id: Int, val name: String)

    data class Ball(val id: Int, val name: String, val pick: Int, val maxValue: Int)

    data class BallSet(val id: Int, val name: String)

    /**
     * Its id is the typeId that a ResultResponse.Information value refers to; groupId and currency
     * may be absent.
     */
    data class InformationType(
        val id: Int,
        val name: String,
        val sort: Int,
        val numberType: NumberType,
        val groupId: Int?,
        val currency: String?
    )

    data class Location(val countryId: Int, val country: String)
}
