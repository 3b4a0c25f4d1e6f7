/*
 * Keeps the stored lotteries and results in step with the server and reads them back for the
 * screens. During a hello, mapLotteries adds or refreshes lottery rows and remembers in
 * newLotteries those that appear after the first hello. addNewLotteries later drains that set,
 * puts those lotteries at the end of the order and appends them to
 * AppPreferences.selectedLotteries. getResults fetches result details by id, and storeResult
 * rewrites each result with its balls, prizes, jackpots and information. Most readers are suspend
 * functions that switch to Dispatchers.IO; mapLotteries, getPrizesForResult, getResults and
 * getRevisions run on the caller's thread.
 */
package uk.co.solrinex.multiapp.data.repositories

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.solrinex.BuildConfig
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.BallSetEntity
import uk.co.solrinex.multiapp.data.local.db.entities.LotteryEntity
import uk.co.solrinex.multiapp.data.local.db.entities.MachineEntity
import uk.co.solrinex.multiapp.data.local.db.entities.NextJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultInformationEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultPrizeEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultRaffleEntity
import uk.co.solrinex.multiapp.data.local.db.entities.RevisionEntity
import uk.co.solrinex.multiapp.data.local.db.entities.TicketEntity
import uk.co.solrinex.multiapp.data.local.db.views.BallWithLottery
import uk.co.solrinex.multiapp.data.local.db.views.PrizeWithType
import uk.co.solrinex.multiapp.data.local.db.views.ResultInformationWithType
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.PrizeMatchConfig
import uk.co.solrinex.multiapp.data.remote.response.HelloResponse
import uk.co.solrinex.multiapp.data.remote.response.ResultResponse
import uk.co.solrinex.multiapp.data.remote.services.WebService
import uk.co.solrinex.multiapp.util.EncryptionHelper
import uk.co.solrinex.multiapp.util.toPrizeItem

/** The lotteries, their results and what belongs to them, as stored from the server. */
@Singleton
class LotteryRepository @Inject constructor(
    private val db: AppDatabase,
    private val webService: WebService,
    private val encryptionHelper: EncryptionHelper
) {
    /** True while the incomplete results are being fetched. */
    val processingResults: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** Emits when a batch of results was stored while more are still coming. */
    val resultUpdates: PublishSubject<Boolean> = PublishSubject.create()

    /** Lotteries the server started to offer after the first hello, until addNewLotteries selects them. */
    private val newLotteries = LinkedHashSet<Long>()

    suspend fun getAllIncluded(): List<LotteryEntity> = withContext(Dispatchers.IO) { db.lotteryDao().getAll() }

    /** Adds a row for [lottery], selected after the others, unless it has one. */
    suspend fun addLottery(lottery: Lottery) = withContext(Dispatchers.IO) {
        // The lookup, nextOrder's read and the insert share one transaction, so the order is taken
        // from the rows as they stand when the row is written.
        db.runInTransaction {
            if (db.lotteryDao().getById(lottery.id) == null) {
                // The new row is selected, has a draw countdown of 0 until a hello refreshes it,
                // and can be selected; with stored orders 0, 1 and 2 it gets order 3, and an
                // existing row is left untouched, order included.
                db.lotteryDao().insert(LotteryEntity(lottery.id, nextOrder(), true, 0, null, 0, true))
            }
        }
    }

    suspend fun updateOrder(lotteryId: Long, order: Int) = withContext(Dispatchers.IO) {
        db.lotteryDao().updateOrder(lotteryId, order)
    }

    suspend fun deselectOtherLotteries(lotteryIds: List<Long>) = withContext(Dispatchers.IO) {
        db.lotteryDao().deselectOtherLotteries(lotteryIds)
    }

    /** Selects the lotteries the server newly offers, after the selected ones, and returns them. */
    suspend fun addNewLotteries(): List<Lottery> = withContext(Dispatchers.IO) {
        // The set is copied and cleared under its lock, so an id that mapLotteries adds meanwhile
        // lands in this batch or the next and is not lost between the copy and the clear.
        val ids = synchronized(newLotteries) { newLotteries.toList().also { newLotteries.clear() } }
        // Only lotteries in BuildConfig.Lotteries are returned, in that list's order rather than
        // the order they were announced; ids not in it are dropped, since the set is already
        // cleared.
        val added = BuildConfig.Lotteries.filter { it.id in ids }
        db.runInTransaction {
            // Each nextOrder call sees the update before it inside the transaction, so with orders
            // 0 to 2 stored, three new lotteries get 3, 4 and 5.
            added.forEach { db.lotteryDao().updateOrder(it.id, nextOrder()) }
        }
        // Only order is written to the rows; the selection itself is recorded by appending to the
        // preference list, which is left alone when nothing was added.
        if (added.isNotEmpty()) AppPreferences.selectedLotteries = AppPreferences.selectedLotteries + added
        added
    }

    /**
     * Highest stored order plus one: with no rows, or only rows at -1 from mapLotteries, the max
     * is -1 or absent and the result is 0.
     */
    private fun nextOrder(): Int = (db.lotteryDao().getAll().maxOfOrNull { it.order } ?: -1) + 1

    /**
     * Stores the lotteries of a hello that this app offers, and the [disable] flag. A lottery
     * without a row is added unselected; after the first hello it counts as new.
     */
    fun mapLotteries(lotteries: List<HelloResponse.HelloLottery>, disable: Boolean) {
        // HelloRepository.mapHello calls this inside its own transaction, so the lottery rows and
        // the disable flag are written together with the rest of the hello.
        db.runInTransaction {
            // mapHello calls this before it inserts the new HelloEntity, so no stored hello means
            // this is the very first one, and the lotteries it brings are not treated as new.
            val firstHello = db.helloDao().get() == null
            // Lotteries this build does not list in BuildConfig.Lotteries are ignored, whatever
            // the server sends.
            lotteries.filter { l -> BuildConfig.Lotteries.any { it.id == l.id } }.forEach { l ->
                val row = db.lotteryDao().getById(l.id)
                if (row == null) {
                    // Order -1 and unselected keep the row out of the user's list until
                    // addNewLotteries or addLottery gives it a real order.
                    db.lotteryDao().insert(LotteryEntity(l.id, -1, false, l.drawCountdown, null, 0, l.canBeSelected))
                    // Only selectable lotteries are queued; the set keeps one entry when a lottery
                    // is announced by several hellos before addNewLotteries runs.
                    if (!firstHello && l.canBeSelected) synchronized(newLotteries) { newLotteries.add(l.id) }
                } else {
                    // A known lottery keeps its order and selection; only its countdown and
                    // whether it can be selected are refreshed.
                    db.lotteryDao().update(row.copy(drawCountdown = l.drawCountdown, canBeSelected = l.canBeSelected))
                }
            }
            db.helloDao().setDisable(disable)
        }
    }

    suspend fun getLatestResults(lotteryId: Long): ResultWithBalls? =
        withContext(Dispatchers.IO) { db.resultDao().getLatestResult(lotteryId) }

    suspend fun getDrawHistory(lotteryId: Long): List<ResultWithBalls> =
        withContext(Dispatchers.IO) { db.resultDao().getDrawHistory(lotteryId) }

    suspend fun getPartialDrawHistory(lotteryIds: List<Long>): List<ResultWithBalls> =
        withContext(Dispatchers.IO) { db.resultDao().getDrawHistory(lotteryIds) }

    suspend fun getNextJackpots(lotteryId: Long, countryId: Int): NextJackpotEntity? =
        withContext(Dispatchers.IO) { db.helloDao().getNextJackpot(lotteryId, countryId) }

    suspend fun getTickets(lotteryId: Long): TicketEntity? = withContext(Dispatchers.IO) { db.helloDao().getTicket(lotteryId) }

    /** The ball sets players pick from, of every revision of the lotteries. */
    suspend fun getBalls(lotteryIds: List<Long>): List<BallWithLottery> =
        withContext(Dispatchers.IO) { db.ballDao().getBalls(lotteryIds) }

    suspend fun getPrizes(resultId: Long, countryId: Int, revisionId: Long): List<PrizeWithType> =
        withContext(Dispatchers.IO) { db.resultDetailDao().getPrizes(resultId, countryId, revisionId) }

    /** The result's prizes in the selected country, else in the default country 1. */
    @Suppress("UNUSED_PARAMETER")
    fun getPrizesForResult(result: ResultEntity, config: PrizeMatchConfig?): List<PrizeItem> {
        val revisionId = result.revisionId ?: 0
        // Runs on the caller's thread; when the selected country has no prize rows for this result
        // and revision, country 1 is queried, and if that is empty too the list is empty.
        return db.resultDetailDao().getPrizes(result.resultId, AppPreferences.selectedCountry.id, revisionId)
            .ifEmpty { db.resultDetailDao().getPrizes(result.resultId, 1, revisionId) }
            .toPrizeItem()
    }

    suspend fun getChildrenFromResult(resultId: Long, revisionId: Long, raffles: List<Long>): List<ResultWithBalls> =
        withContext(Dispatchers.IO) { db.lotteryDao().getChildrenFromResult(resultId, revisionId, raffles) }

    suspend fun getRafflesFromResult(resultId: Long, revisionId: Long): List<ResultRaffleEntity> =
        withContext(Dispatchers.IO) { db.lotteryDao().getRafflesFromResult(resultId, revisionId) }

    /**
     * Unlike the other readers, a missing result throws NoSuchElementException instead of giving
     * null.
     */
    suspend fun getResult(resultId: Long): ResultWithBalls =
        withContext(Dispatchers.IO) { db.resultDao().getResult(resultId) ?: throw NoSuchElementException("No result $resultId") }

    /**
     * The default country is read from the preferences at each call, so a changed country takes
     * effect on the next call.
     */
    suspend fun getResultJackpot(
        resultId: Long,
        revisionId: Long,
        countryId: Int = AppPreferences.selectedCountry.id
    ): ResultJackpotEntity? = withContext(Dispatchers.IO) { db.resultDetailDao().getJackpot(resultId, revisionId, countryId) }

    suspend fun getMachine(machineId: Int): MachineEntity? = withContext(Dispatchers.IO) { db.machineDao().getById(machineId) }

    suspend fun getBallset(ballSetId: Int): BallSetEntity? = withContext(Dispatchers.IO) { db.ballSetDao().getById(ballSetId) }

    suspend fun getResultInformation(resultId: Long, revisionId: Long): List<ResultInformationWithType> =
        withContext(Dispatchers.IO) { db.resultDetailDao().getInformation(resultId, revisionId) }

    /** Ids of the results hello announced whose details are still to be fetched. */
    fun getIncompleteResults(): Single<List<Long>> = db.resultDao().getIncompleteResults()

    /**
     * Fetches the results [ids] from the server and stores them with their balls, prizes, jackpots
     * and information; an id the server doesn't know gives null. Blocks; a failed request throws
     * IOException.
     */
    fun getResults(ids: List<Long>): List<ResultEntity?> {
        // Runs on the caller's thread and waits for the server; it must not be called on the main
        // thread.
        val results = try {
            webService.getResults(encryptionHelper.getKey(), ids.joinToString(",")).blockingGet()
        } catch (e: RuntimeException) {
            // blockingGet rethrows a failed request as a RuntimeException, wrapping checked
            // errors, so every request failure reaches callers as one checked IOException.
            throw IOException("Results request failed", e)
        }
        val stored = HashMap<Long, ResultEntity>()
        // All answers are stored in one transaction, so an exception while storing one of them
        // rolls back the whole batch.
        db.runInTransaction {
            // Keyed by the server's id; if the answer holds the same id twice, the later one is
            // kept.
            results.forEach { stored[it.id] = storeResult(it) }
        }
        // Results come back in the order of ids: for ids 5, 9 and 12, with the server answering 12
        // and 5, the list is r5, null, r12.
        return ids.map { stored[it] }
    }

    private fun storeResult(r: ResultResponse): ResultEntity {
        // This fills the date and detail columns that hello stored as null; once resultDate is
        // set, the result no longer counts as incomplete.
        val result = ResultEntity(r.lotteryId, r.id, r.active, r.resultDate, r.revisionId, r.drawNumber, r.ballSetId, r.machineId, r.lastUpdated)
        db.resultDao().insert(result)
        val detail = db.resultDetailDao()
        // The old detail rows are removed first, so a result fetched again replaces its balls,
        // prizes, jackpots and information instead of adding to them.
        detail.deleteBalls(r.id)
        detail.deletePrizes(r.id)
        detail.deleteJackpots(r.id)
        detail.deleteInformation(r.id)
        // A null list from the server becomes empty, so the result is left with no rows of that
        // kind.
        detail.insertBalls(r.balls.orEmpty().map { ResultBallEntity(r.id, it.ballId, it.value, it.drawn) })
        detail.insertPrizes(r.prizes.orEmpty().map {
            ResultPrizeEntity(r.id, it.countryId, it.prizeId, it.winners, it.amount, it.totalAmount, it.rollover, it.rolldown)
        })
        detail.insertJackpots(r.jackpots.orEmpty().map { ResultJackpotEntity(r.id, it.countryId, it.jackpot, it.currency) })
        detail.insertInformation(r.information.orEmpty().map { ResultInformationEntity(r.id, it.typeId, it.value) })
        return result
    }

    /** The stored revisions among [ids]. */
    fun getRevisions(ids: List<Long>): List<RevisionEntity>? = db.revisionDao().getByIds(ids)

    /** Deletes every result with all it holds. */
    suspend fun deleteResults() = withContext(Dispatchers.IO) {
        // All five deletions share one transaction; lotteries, revisions and hello rows are kept.
        db.runInTransaction {
            db.resultDao().deleteAll()
            db.resultDetailDao().run {
                deleteAllBalls()
                deleteAllPrizes()
                deleteAllJackpots()
                deleteAllInformation()
            }
        }
    }
}
