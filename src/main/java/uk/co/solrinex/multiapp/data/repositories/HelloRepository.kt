package uk.co.solrinex.multiapp.data.repositories

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.GameEntity
import uk.co.solrinex.multiapp.data.local.db.entities.HelloEntity
import uk.co.solrinex.multiapp.data.local.db.entities.MessageEntity
import uk.co.solrinex.multiapp.data.local.db.entities.NextJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.entities.TicketEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UpdateEntity
import uk.co.solrinex.multiapp.data.remote.response.HelloResponse
import uk.co.solrinex.multiapp.data.remote.services.WebService
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel
import uk.co.solrinex.multiapp.util.EncryptionHelper

/**
 * The hello exchange: asks the server what changed since the last hello and stores the answer.
 * Every hello sends a new key (encrypted); the other calls send it in plain.
 */
@Singleton
class HelloRepository @Inject constructor(
    private val webService: WebService,
    private val db: AppDatabase,
    private val encryptionHelper: EncryptionHelper,
    private val lotteryRepository: LotteryRepository,
    val adRepository: AdRepository
) {
    /** The state of the running data sync. */
    val fetchDataStatus: PublishSubject<FetchDataViewModel.FetchDataStatus> = PublishSubject.create()

    val update: LiveData<UpdateEntity> = db.helloDao().getUpdate()

    val response: LiveData<HelloEntity> = db.helloDao().getLive()

    val disable: LiveData<Boolean> = Transformations.map(response) { it?.disable == true }

    fun getGames(): LiveData<GameEntity> = db.helloDao().getGame()

    /** The last stored hello; fails before the first one. */
    fun getLocalHello(): Single<HelloEntity> = db.helloDao().getSingle()

    /** Whether config and results must be fetched after the last hello. */
    fun getResynchronize(): Single<HelloEntity> = db.helloDao().getSingle()

    /** Asks what changed since [lastTimestamp] (everything when null); the app's version goes along. */
    fun getRemoteHello(
        context: Context,
        lastTimestamp: Date?,
        screenSize: String = "640x480",
        connectionType: String = "1"
    ): Single<HelloResponse> = Single.defer {
        webService.hello(
            encryptionHelper.getEncryptedHeaders().first,
            appVersion(context),
            lastTimestamp?.time,
            screenSize,
            connectionType
        )
    }

    /**
     * Stores a hello's answer. A section left out is unchanged; a result it names is stored as
     * incomplete (no date) until its details are fetched. Config and results are to be fetched
     * when the configuration changed or incomplete results wait.
     */
    fun mapHello(response: HelloResponse) {
        db.runInTransaction {
            val dao = db.helloDao()
            val previous = dao.get()
            val disable = response.general?.disable?.let { it == 1 } ?: previous?.disable ?: false
            lotteryRepository.mapLotteries(response.lotteries.orEmpty(), disable)
            response.ads?.let { adRepository.mapAds(it) }
            response.message?.let { dao.insertMessage(MessageEntity(it.label, it.url)) }
            response.games?.let { dao.insertGame(GameEntity(it.enabled, it.url)) }
            val update = response.update
            if (update == null) dao.deleteUpdate() else dao.insertUpdate(UpdateEntity(update.canContinue, update.url, update.version))
            response.lotteries?.forEach {
                dao.deleteNextJackpots(it.id)
                dao.deleteTicket(it.id)
            }
            response.nextJackpots?.forEach {
                dao.insertNextJackpot(NextJackpotEntity(it.lotteryId, it.countryId, it.jackpot, it.currency, it.drawDate))
            }
            response.tickets?.forEach { dao.insertTicket(TicketEntity(it.lotteryId, it.label, it.url)) }
            response.results?.forEach {
                db.resultDao().insert(ResultEntity(it.lotteryId, it.id, it.active, null, null, null, null, null, null))
            }
            val incomplete = db.resultDao().getIncompleteResults().blockingGet()
            dao.insert(
                HelloEntity(
                    id = 0,
                    timestamp = response.timestamp,
                    disable = disable,
                    ticketScanner = response.general?.ticketScanner?.let { it == 1 } ?: previous?.ticketScanner ?: false,
                    configuration = response.resynchronize?.configuration == true || incomplete.isNotEmpty()
                )
            )
        }
    }

    suspend fun isDisabled(): Boolean = withContext(Dispatchers.IO) { db.helloDao().get()?.disable ?: false }

    suspend fun isTicketScannerEnabled(): Boolean = withContext(Dispatchers.IO) { db.helloDao().get()?.ticketScanner ?: false }

    suspend fun getMessage(): MessageEntity? = withContext(Dispatchers.IO) { db.helloDao().getMessage() }

    /** When the data was last brought up to date: the server time of the last hello. */
    suspend fun getLastUpdated(): Date? = withContext(Dispatchers.IO) { db.helloDao().get()?.timestamp }

    companion object {
        private fun appVersion(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /** "<package>/<version> (Android <release>; <model>)", as sent with the ticket check. */
        fun getUserAgent(context: Context): String =
            "${context.packageName}/${appVersion(context)} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}
