/*
 * Builds, for each included lottery the user has selected and marked to show in the generator, a
 * generator configuration: its ball sets, starting ball items, last generated ticket, draw
 * countdown, next jackpot and ticket. It publishes the list through LiveData. A banner advert is
 * loaded in a coroutine started at construction, and loadData waits for that job before
 * publishing, so the advert is set by the time observers see the configs. Saving a generation
 * stores a ticket and posts its new id; saving a generated ticket only forwards to the ticket
 * repository.
 */
package uk.co.solrinex.multiapp.ui.numbergenerator

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.local.db.entities.NextJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.TicketEntity
import uk.co.solrinex.multiapp.data.local.db.views.BallWithLottery
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.AdRepository
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository
import uk.co.solrinex.multiapp.util.isMainBallId

class NumberGeneratorViewModel @Inject constructor(
    private val helloRepository: HelloRepository,
    private val lotteryRepository: LotteryRepository,
    private val ticketRepository: TicketRepository,
    private val adRepository: AdRepository
) : ViewModel() {


    val config: MutableLiveData<List<Config>> = MutableLiveData()
    val generatedTicketId: MutableLiveData<Long> = MutableLiveData()
    /**
     * Placeholder banner with empty url and source; it stays this way if loadAdvert finds nothing
     * to show.
     */
    var advert: HomeAdapterItem.BannerAdItem = HomeAdapterItem.BannerAdItem(1, "", "")
    private val advertLoad: Job

    init {
        // Starting the advert load here means it runs alongside any later loadData call, which
        // joins this job instead of starting a new one.
        advertLoad = loadAdvert(helloRepository)
    }

    fun loadData() {
        viewModelScope.launch {

            val lotteries = lotteryRepository.getAllIncluded()

            // Balls for all included lotteries are fetched in one call and sorted newest start
            // date first; each lottery's subset is picked out of this list below.
            val balls = lotteryRepository.getBalls(lotteries.map { it.id })
                .sortedByDescending { it.startDate }

            val list = ArrayList<Config>()

            lotteries.forEach { entity ->
                try {
                    // single throws when zero or several selected lotteries match the id; the
                    // catch below then skips only this lottery.
                    val lottery = AppPreferences.selectedLotteries.single { it.id == entity.id }
                    Log.d("ShowInGen", "${lottery}.showInGenerator")
                    if (lottery.showInGenerator) {

                        // Fall back to the jackpot of country 1 when the selected country has none
                        val jackpot = lotteryRepository.getNextJackpots(entity.id, AppPreferences.selectedCountry.id)
                            ?.also {
                                Log.d("WRD", "Got repository - $it")
                            }
                            ?: run {
                                Log.d("WRD", "Repo is null for ${entity.id} - ${AppPreferences.selectedCountry.id}")
                                lotteryRepository.getNextJackpots(entity.id, 1)
                            }
                        val ticket = lotteryRepository.getTickets(entity.id)
                        val lastGenerated = ticketRepository.getLast(entity.id)
                        // Keep the balls of the latest revision of the main ball set, one per ball id
                        val filtered = balls
                            .filter { it.lotteryId == lottery.id && it.ballId.isMainBallId(it.lottery) }
                            .maxByOrNull { it.startDate }
                            ?.let { ball ->
                                val revisionId = ball.revisionId
                                // For example, if the newest main ball row has revisionId 7, every
                                // row of this lottery with revision 7 is kept, non-main sets
                                // included; distinctBy keeps the first row per ballId, which is
                                // the newest because of the sort above.
                                balls.filter { it.lotteryId == lottery.id && it.revisionId == revisionId }.distinctBy { it.ballId }
                            }
                            ?: emptyList()

                        val ballItems = getBallItems(lastGenerated, lottery, filtered)
                        Log.d("BallItemsX", "lottery:${lottery.localisedName()}(${lottery.id})\tballsCount:${filtered.size}\tballItems:${ballItems.map { it.ballId }}\tfiltered:${filtered.map { it.ballId }}")
                        list.add(Config(entity.id, filtered, ballItems, lastGenerated, entity.drawCountdown, jackpot, ticket))
                    }
                } catch (e: Exception) {
                    // The catch sits inside the loop, so one failing lottery is logged and
                    // reported while the rest are still added.
                    Log.d("NumGen", e.localizedMessage ?: e.toString())
                    FirebaseCrashlytics.getInstance().apply {
                        recordException(e)
                        log("Error in numbergeneratorViewModel adding configs")
                    }
                }
            }
            // Published once, after every lottery is processed and the advert is read, as the
            // config's observer shows the banner; lotteries that failed or are hidden from the
            // generator are absent.
            advertLoad.join()
            config.value = list
        }
    }

    /**
     * AdMob settings are read whatever the disabled flag says. When not disabled, the generator
     * ad's url is used, and its source, or "admob" when there is no generator ad but AdMob
     * settings exist. When disabled, only an AdMob banner can replace the placeholder.
     */
    fun loadAdvert(repo: HelloRepository): Job {
        return viewModelScope.launch {
            val admob = adRepository.getAdMob()
            val isDisabled = repo.isDisabled()
            if (!isDisabled) {
                val ad = adRepository.getGeneratorAd()
                advert = HomeAdapterItem.BannerAdItem(
                    1,
                    ad?.url ?: "",
                    if (ad != null) ad.source ?: ""
                    else if (admob != null) "admob" else ""
                )
            } else {
                if (admob != null) {
                    advert = HomeAdapterItem.BannerAdItem(
                        1,
                        "",
                        "admob"
                    )
                }
            }
        }
    }

    /**
     * If the last generated ticket has exactly as many balls as the summed quantities, its values
     * are reused and marked true. For example, quantities 5 and 2 give 7, so a 7-ball ticket is
     * reused and a 6-ball one is not. Otherwise "0" placeholders marked false are built.
     */
    private fun getBallItems(
        lastGenerated: UserTicketItem.Generated?,
        lottery: Lottery,
        balls: List<BallWithLottery>
    ): ArrayList<BallItem.Generated> {
        val temp = ArrayList<BallItem.Generated>()
        val sum = balls.sumOf { it.quantity }
        if (lastGenerated != null && lastGenerated.balls.size == sum) {
            lastGenerated.balls.forEach { ball ->
                temp.add(BallItem.Generated(true, ball.value, ball.ballId, ball.lottery))
            }
        } else {
            Log.d("BallItems", balls.size.toString())
            balls.forEach { ballWithLottery ->
                val ballSet = ballWithLottery.lottery
                    .ballSets.firstOrNull { it.id == ballWithLottery.ballId }
                // Placeholder count per set: 3 for hotpicks lotteries, else the matching ball
                // set's pickMin, else the row's quantity. So the count can differ from the sum
                // checked above.
                val quant = if (lottery.isHotpicks) 3 else ballSet?.pickMin ?: ballWithLottery.quantity

                Log.d("BallQuant", "${ballWithLottery}.quantity")
                repeat(quant) {
                    temp.add(BallItem.Generated(false, "0", ballWithLottery.ballId, lottery))
                }
            }
        }
        return temp
    }

    /**
     * The ticket is stored with this lottery's draw days. The returned id is posted on the main
     * thread that viewModelScope uses, so observers can react to the new ticket.
     */
    fun saveGeneration(lottery: Lottery, ticketName: String, balls: List<BallItem.Generated>) {
        viewModelScope.launch {
            val id = ticketRepository.addTicket(lottery.id, ticketName, balls, true, lottery.drawDays)
            generatedTicketId.value = id
        }
    }

    fun saveGeneratedTicket(ticketId: Long, ticketName: String) {
        viewModelScope.launch {
            ticketRepository.saveGeneratedTicket(ticketId, ticketName)
        }
    }

    /**
     * ballItems holds the filtered ball-set rows and balls the generated ball items. lastGenerated
     * is var, so it can be replaced on an existing config.
     */
    data class Config(
        val lotteryId: Long,
        val ballItems: List<BallWithLottery>,
        val balls: ArrayList<BallItem.Generated>,
        var lastGenerated: UserTicketItem.Generated?,
        val drawCountdown: Long,
        val nextJackpot: NextJackpotEntity?,
        val ticket: TicketEntity?
    )
}
