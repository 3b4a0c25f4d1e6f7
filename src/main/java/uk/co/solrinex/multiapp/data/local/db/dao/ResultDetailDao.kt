/*
 * Writes and reads the detail rows of a result. Each table has a delete for one result and a
 * delete for all rows. The reads inner-join prizes and information to their type tables for one
 * revision. A type stored under a different revision_id than the one passed makes its row drop out
 * of the results.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultInformationEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultPrizeEntity
import uk.co.solrinex.multiapp.data.local.db.views.PrizeWithType
import uk.co.solrinex.multiapp.data.local.db.views.ResultInformationWithType

/** What a result holds besides its row: balls, prizes per country, jackpots and information. */
@Dao
interface ResultDetailDao {
    /**
     * REPLACE per row; the list is inserted in one transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBalls(balls: List<ResultBallEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPrizes(prizes: List<ResultPrizeEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertJackpots(jackpots: List<ResultJackpotEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInformation(information: List<ResultInformationEntity>)

    /**
     * Deleting a result's rows before inserting new ones removes rows missing from the new list,
     * which REPLACE alone would leave in place.
     */
    @Query("DELETE FROM result_balls WHERE result_id = :resultId")
    fun deleteBalls(resultId: Long)

    @Query("DELETE FROM result_prizes WHERE result_id = :resultId")
    fun deletePrizes(resultId: Long)

    @Query("DELETE FROM result_jackpots WHERE result_id = :resultId")
    fun deleteJackpots(resultId: Long)

    @Query("DELETE FROM result_information WHERE result_id = :resultId")
    fun deleteInformation(resultId: Long)

    /**
     * Clears the table for every result; it matches ResultDao.deleteAll.
     */
    @Query("DELETE FROM result_balls")
    fun deleteAllBalls()

    @Query("DELETE FROM result_prizes")
    fun deleteAllPrizes()

    @Query("DELETE FROM result_jackpots")
    fun deleteAllJackpots()

    @Query("DELETE FROM result_information")
    fun deleteAllInformation()

    /**
     * Returns the prizes of one result and country, named and ordered by their tier in revisionId.
     * A prize whose tier is missing for that revision is left out. If a prize_id appears in
     * several groups of the revision, the prize is returned once per group.
     */
    @Query(
        "SELECT T.name, T.`order`, P.prize_id, T.currency, P.winners, P.amount, P.total_amount, P.rollover, P.rolldown " +
            "FROM result_prizes P JOIN prize_types T ON T.prize_id = P.prize_id AND T.revision_id = :revisionId " +
            "WHERE P.result_id = :resultId AND P.country_id = :countryId ORDER BY T.`order`"
    )
    fun getPrizes(resultId: Long, countryId: Int, revisionId: Long): List<PrizeWithType>

    /**
     * Results is joined only to check the revision. The query returns null if the result has
     * another revision or has no jackpot for that country.
     */
    @Query(
        "SELECT J.* FROM result_jackpots J JOIN results R ON R.result_id = J.result_id " +
            "WHERE J.result_id = :resultId AND R.revision_id = :revisionId AND J.country_id = :countryId"
    )
    fun getJackpot(resultId: Long, revisionId: Long, countryId: Int): ResultJackpotEntity?

    @Query(
        "SELECT T.name AS header, I.value, T.number_type AS type, T.currency FROM result_information I " +
            "JOIN information_types T ON T.id = I.type_id AND T.revision_id = :revisionId " +
            "WHERE I.result_id = :resultId ORDER BY T.sort"
    )
    /**
     * name becomes header and number_type becomes type, matching ResultInformationWithType; rows
     * are ordered by the type's sort value.
     */
    fun getInformation(resultId: Long, revisionId: Long): List<ResultInformationWithType>
}
