/*
 * Gathers everything a draw detail screen needs and publishes it through LiveData fields for the
 * view to observe. loadData runs one coroutine: it reads the result, jackpot, prizes (with country
 * fallbacks), machine, ball set and extra information, then fills either child results or raffle
 * results and prizes. It builds the additional-information rows in a shared list before posting
 * one ResultDetailItem. A second coroutine, started when the view model is built, picks the banner
 * advert. loadData waits for that job before posting, so the posted item and the advert are ready
 * together.
 */
package uk.co.solrinex.multiapp.ui.draw.detail

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.disposables.CompositeDisposable
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.entities.ResultRaffleEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.enums.NumberType
import uk.co.solrinex.multiapp.data.model.items.AdditionalInformationItem
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.items.ResultDetailItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList
import uk.co.solrinex.multiapp.data.repositories.AdRepository
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.formatPrize
import uk.co.solrinex.multiapp.util.toPrizeItem

/**
 * Repositories come from injection; helloRepository is used both for the advert job and for the
 * disabled flag posted after each load.
 */
class DrawDetailViewModel @Inject constructor(
    private val helloRepository: HelloRepository,
    private val lotteryRepository: LotteryRepository,
    private val adRepository: AdRepository
) : ViewModel() {

    private val TAG = "DrawDetailViewModel"
    private val disposables = CompositeDisposable()

    /**
     * Reused across calls; loadData clears it before refilling so rows from an earlier load don't
     * pile up.
     */
    private val additionalInformation = ArrayList<AdditionalInformationItem>()

    val result: MutableLiveData<ResultDetailItem?> = MutableLiveData()
    val rafflesResults: MutableLiveData<List<ResultRaffleEntity>> = MutableLiveData()
    val rafflePrizes: MutableLiveData<List<PrizeItem>?> = MutableLiveData()
    val childResults: MutableLiveData<List<ResultWithBalls>> = MutableLiveData()
    /**
     * Default banner with empty url and source, overwritten by the advert job; declared before
     * advertLoad because initializers run in order, so this default is in place before that job
     * can write.
     */
    var advert =
        HomeAdapterItem.BannerAdItem(position = 1, url = "", source = "")
    val isDisabled: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Started during construction, so the advert fetch runs alongside any later loadData call
     * rather than after it.
     */
    private val advertLoad = loadAdvert(helloRepository)

    fun loadData(lottery: Lottery, resultId: Long, revisionId: Long) {
        viewModelScope.launch {
            var resultWithBalls = lotteryRepository.getResult(resultId)
            val update = resultWithBalls.result.lastUpdated ?: Date()
            // When the plain lookup gives null, EuroDreams retries with Spain's country id and
            // every other lottery retries with 1.
            val jackpot = lotteryRepository.getResultJackpot(resultId, revisionId) ?: if (lottery.id != LotteryID.EuroDreams.rawValue) lotteryRepository.getResultJackpot(resultId, revisionId, 1) else lotteryRepository.getResultJackpot(resultId, revisionId, Country.Spain.id)
            resultWithBalls = lotteryRepository.getResult(resultId)
            // Fall back to other countries' prizes when the selected country has none
            var prizes = lotteryRepository.getPrizes(resultId = resultId, countryId = AppPreferences.selectedCountry.id, revisionId = revisionId)
            // Fallback order: EuroDreams tries the selected country, then Spain, then 56; other
            // lotteries try the selected country, then 56.
            if (lottery.id == LotteryID.EuroDreams.rawValue) {
                if (prizes.isNullOrEmpty()) {
                    prizes = lotteryRepository.getPrizes(resultId = resultId, countryId = Country.Spain.id, revisionId = revisionId)
                    if (prizes.isNullOrEmpty()) {
                        prizes = lotteryRepository.getPrizes(resultId = resultId, countryId = 56, revisionId = revisionId)
                    }
                }
            } else if (prizes.isNullOrEmpty()) {
                prizes = lotteryRepository.getPrizes(resultId = resultId, countryId = 56, revisionId = revisionId)
            }
            val localPrizes = ArrayList(prizes.toPrizeItem())

            Log.d("LocalPrizes", "${localPrizes}, 56")
            // Always read for country 1, whatever the fallback above picked, so the detail gets
            // both a local and a default prize list.
            val defaultPrizes = lotteryRepository.getPrizes(resultId = resultId, countryId = 1, revisionId = revisionId).toPrizeItem().toMutableList()

            // A missing id becomes -1; a null machine or ball set then yields a null name, which
            // addAdditionalInformation skips.
            val machine = lotteryRepository.getMachine(resultWithBalls.result.machineId ?: -1)
            val ballSet = lotteryRepository.getBallset(resultWithBalls.result.ballSetId ?: -1)
            val resultInformation = lotteryRepository.getResultInformation(resultId, revisionId)

            // The ball-set check runs over this lottery's own raffles in LotteryList. distinct()
            // drops repeated child results.
            if (lottery.raffles.isNotEmpty() && LotteryList.raffles.any { it.id in lottery.raffles && it.ballSets.isNotEmpty() }) {
                val childResultWithBalls = lotteryRepository.getChildrenFromResult(resultId, revisionId, lottery.raffles)
                childResults.postValue(childResultWithBalls.distinct())
            } else if (lottery.raffles.isNotEmpty()) {
                val raffles = lotteryRepository.getRafflesFromResult(resultId, revisionId)
                rafflesResults.postValue(raffles)
                val id = raffles.firstOrNull()?.resultId
                // The revision is 0 when there is no first raffle or its result can't be found.
                val revision = if (id == null) 0L else lotteryRepository.getResult(id)?.result?.revisionId ?: 0L
                Log.d("RaffleID", "${id}, ${revision}")
                // Prizes for the first raffle use the selected country, falling back to country 1
                // when that list is empty; with no raffle the posted value is null.
                val rafflePrizeList = if (id == null) null else lotteryRepository.getPrizes(resultId = id, countryId = AppPreferences.selectedCountry.id, revisionId = revision).ifEmpty { lotteryRepository.getPrizes(resultId = id, countryId = 1, revisionId = revision) }.toPrizeItem()
                rafflePrizes.postValue(rafflePrizeList)
            }

            additionalInformation.clear()

            // The draw number is formatted as a whole number in the selected locale, for example
            // 1523 becomes 1,523 under an English locale.
            resultWithBalls.result.drawNumber?.let {
                addAdditionalInformation(
                    R.string.detail_draw_label_draw_no.toString(),
                    formatAdditionalInformationValue(it.toDouble(), NumberType.NumberInteger, null),
                    true
                )
            }
            // These fixed rows pass the string resource id as text with showResourceId true,
            // unlike the information rows below.
            addAdditionalInformation(R.string.detail_draw_label_draw_format.toString(), ballSet?.name, true)
            addAdditionalInformation(R.string.detail_draw_label_machine.toString(), machine?.name, true)

            // Sorting by header gives a stable order for the server-supplied rows, which follow
            // the three fixed rows; their headers are literal text.
            for (information in resultInformation.sortedBy { it.header }) {
                addAdditionalInformation(
                    information.header,
                    formatAdditionalInformationValue(
                        information.value,
                        information.type,
                        information.currency
                    ),
                    showResourceId = false
                )
            }

            // the detail binds the banner once, so it waits for the advert
            advertLoad.join()
            result.postValue(
                ResultDetailItem(
                    lottery,
                    resultWithBalls,
                    jackpot,
                    localPrizes,
                    defaultPrizes,
                    additionalInformation,
                    update
                )
            )
            // Posted after the result, so an observer of both sees the detail first.
            isDisabled.postValue(helloRepository.isDisabled())
        }
    }

    /**
     * advert is a plain var set later from a coroutine; loadData posts the result only after this
     * finishes. When disabled, only an admob source with an empty URL can be set.
     */
    fun loadAdvert(repo: HelloRepository): Job {
        // Runs on viewModelScope, so it is cancelled with the view model and loadData's join
        // returns once it ends, whether normally or by cancellation.
        return viewModelScope.launch {
            val admobResult = adRepository.getAdMob()

            val disabled = repo.isDisabled()
            if (disabled) {
                admobResult?.let {
                    advert = HomeAdapterItem.BannerAdItem(
                        position = 1, url = "", source = "admob"
                    )
                }
                return@launch
            }

            val ad =  adRepository.getDrawDetailAd()

            val url = ad?.url ?: ""

            var source = ad?.source ?: ""

            // Example: no draw detail ad but an AdMob result gives url "" and source "admob";
            // neither gives url "" and source "".
            if (ad == null && admobResult != null) {
                source = "admob"
            }

            advert = HomeAdapterItem.BannerAdItem(
                position = 1, url = url, source = source
            )
        }
    }

    private fun formatAdditionalInformationValue(
        value: Double,
        type: NumberType,
        currency: String?
    ): String {
        // The cast relies on getNumberInstance returning a DecimalFormat for the locale built from
        // the selected language and country code.
        val formatter =
            NumberFormat.getNumberInstance(Locale(AppPreferences.selectedLanguage, AppPreferences.selectedCountry.code)) as DecimalFormat

        return when (type) {
            NumberType.NumberInteger -> {
                // Drops the fraction, so 2.5 prints as 2 under DecimalFormat's default half-even
                // rounding.
                formatter.maximumFractionDigits = 0
                formatter.format(value)
            }

            NumberType.NumberDecimal -> {
                formatter.format(value)
            }

            NumberType.CurrencyDecimal -> {
                // Without a currency, or when formatPrize returns null, the row value is an empty
                // string rather than being dropped.
                if (currency != null) formatPrize(value, currency, true) ?: "" else ""
            }

        }
    }

    /**
     * Null values add no row; anything else is stored through toString, so a ball set or machine
     * name keeps its text.
     */
    private fun addAdditionalInformation(header: String, value: Any?, showResourceId: Boolean) {
        if (value != null) {
            additionalInformation.add(
                AdditionalInformationItem(
                    header,
                    value.toString(),
                    showResourceId
                )
            )
        }
    }

    override fun onCleared() {
        // Clears the disposable container before the base class tears down.
        disposables.clear()
        super.onCleared()
    }
}
