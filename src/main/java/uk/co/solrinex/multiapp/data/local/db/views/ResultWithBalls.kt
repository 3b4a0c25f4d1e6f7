/*
 * Room fills this holder from a results query: the embedded row, then every result_balls row that
 * shares its result_id.
 */
package uk.co.solrinex.multiapp.data.local.db.views

import androidx.room.Embedded
import androidx.room.Relation
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity

/** A result with its drawn balls. */
class ResultWithBalls {
    @Embedded
    lateinit var result: ResultEntity

    /**
     * Room sets an empty list when no balls match.
     */
    @Relation(parentColumn = "result_id", entityColumn = "result_id")
    var balls: List<ResultBallEntity>? = null
}
