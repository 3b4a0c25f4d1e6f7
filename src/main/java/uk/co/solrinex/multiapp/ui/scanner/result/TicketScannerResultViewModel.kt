/*
 * Turns a scanned ticket URL into display rows for the result screen and holds the banner advert
 * shown with them. checkTicket sends the URL and user agent on an IO thread, then on the main
 * thread maps the response into one TicketScannerResultItem per draw and publishes the list
 * through result. A failure publishes an empty list instead. A 401 or 404 on the first attempt
 * triggers a hello request and one repeat of the check. Advert loading starts from init on
 * viewModelScope, and the Rx subscriptions share one CompositeDisposable that onCleared clears.
 */
package uk.co.solrinex.multiapp.ui.scanner.result

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.model.items.TicketScannerResultDrawItem
import uk.co.solrinex.multiapp.data.model.items.TicketScannerResultItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.AdRepository
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository
import uk.co.solrinex.multiapp.util.toResultDate

/**
 * View model for ticket scanning result presentation. Does ticket check requests to server and presenting of results.
 */
class TicketScannerResultViewModel @Inject constructor(private val ticketRepository: TicketRepository,
                                                       private val helloRepository: HelloRepository,
                                                       private val adRepository: AdRepository
) : ViewModel() {

    /**
     * Used only in the error log written when a check finally fails.
     */
    private val tag = "TicketScannerResultVM"

    /**
     * Disposables for all the rxjava2 subscriptions
     */
    private val disposables = CompositeDisposable()

    /**
     * Live data for result list of the scanned ticket check. To be used by [TicketScannerResultFragment]
     */
    val result = MutableLiveData<List<TicketScannerResultItem>>()

    /**
     * Advert to load
     */
    var advert = HomeAdapterItem.BannerAdItem(1, "", "")

    /**
     * Load advert when VM created.
     */
    init{
        // This runs after the fields declared above are set, because Kotlin runs property
        // initialisers and init blocks in declaration order.
        loadAdvert(helloRepository)
    }

    /**
     * Checks the ticket and updates results in the results live data
     *
     * @param url scanned ticket url
     * @param context is necessary to determine ids of user (that went through hello)
     * @param retries number of reauthorisation attempts made so far. On an auth error a hello request is
     *          triggered, and if it's successful, the ticket check is retried
     */
    fun checkTicket(context: Context, url: String, retries: Int = 0) {
        Log.i("TICKETCHECK", "ticket check making request")
        // The subscription is kept so that onCleared can dispose it, which stops a late response
        // from writing to result.
        disposables.add(
                ticketRepository.checkTicket(HelloRepository.getUserAgent(context), url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            Log.i("TICKETCHECK", "Ticket Response Received")
                            val items = arrayListOf<TicketScannerResultItem>()
                            // single needs exactly one Lottery value whose id matches the
                            // response's lotteryId, and it throws otherwise.
                            val lottery = Lottery.values().single { it.id == response.lotteryId }
                            response.draws.forEach {
                                // Groups thousands, so draw number 12345 becomes "12,345", and a
                                // missing draw number is shown as "0".
                                val drawInfo = DecimalFormat("#,###").format(it.drawNumber ?: 0)
                                val drawResultDate = it.resultDate.toResultDate(lottery.showTimeForResults)
                                val lines = ArrayList<TicketScannerResultDrawItem>().apply {
                                    it.lines.forEach {
                                        // A line shows as ball items when ballsInt has entries,
                                        // and otherwise as a plain string built from ballsNonInt.
                                        val hasMatchedBalls = !it.ballsInt.isNullOrEmpty()
                                        // For lines without ball items, only the first ballsNonInt
                                        // value is used, with a space added after each character
                                        // but the last, so "1234" becomes "1 2 3 4".
                                        add(
                                                TicketScannerResultDrawItem(
                                                        name = it.name,
                                                        hasMatchedBalls = hasMatchedBalls,
                                                        balls = ArrayList<BallItem>().apply {
                                                            if (hasMatchedBalls) {
                                                                it.ballsInt?.forEach {
                                                                    // Each ball keeps its own match flag, and a missing
                                                                    // flag counts as no match; the second flag is always
                                                                    // false here.
                                                                    add(BallItem.Match(
                                                                            it.match ?: false,
                                                                            false, //historical data only
                                                                            it.value,
                                                                            it.id,
                                                                            lottery
                                                                    ))
                                                                }
                                                            }
                                                        },
                                                        nonMatchedBallString = if (hasMatchedBalls) "" else it.ballsNonInt?.first()?.value?.replace(".(?!$)".toRegex(), "$0 ")
                                                                ?: "",
                                                        matchResult = it.message,
                                                        hasPrize = it.won
                                                )
                                        )
                                    }
                                }

                                items.add(TicketScannerResultItem(
                                        logoId = lottery.getLogo(),
                                        drawInfo = drawInfo,
                                        drawDate = drawResultDate,
                                        drawResults = lines
                                ))
                            }
                            // observeOn has moved this callback to the main thread, so setting
                            // value directly notifies the fragment's observer.
                            result.value = items
                        }, { throwable ->
                            Log.i("TICKETCHECK", "ticket response error retry($retries), $throwable")
                            // Reauthorises only on the first attempt. A first 401 arrives with
                            // retries 0, so a hello runs and the check repeats with retries 1. A
                            // second 401 then fails 1 > 1 and falls through to the empty result.
                            if (1 > retries && throwable is HttpException && arrayOf(401, 404).contains(throwable.code())) {
                                Log.i("TICKETCHECK", "Making reauth Hello")

                                disposables.add(helloRepository
                                        .getRemoteHello(context, Date())
                                        .subscribeOn(Schedulers.io())
                                        .map { helloResponse ->
                                            helloRepository.mapHello(helloResponse)
                                            // The return value of mapHello is ignored, and the
                                            // original response passes on unchanged to the
                                            // subscriber.
                                            helloResponse
                                        }
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            // Repeats the whole check with the count raised, so
                                            // from the default count of 0 at most one
                                            // reauthorisation happens per scan.
                                            checkTicket(context, url, retries + 1)
                                        }, {
                                            // If the hello call fails, the check fails: the
                                            // fragment shows the empty list as the error card.
                                            it.printStackTrace()
                                            result.value = emptyList()
                                        }))
                            } else {
                                // Any other error, or a repeated auth error, ends the check with
                                // an empty list, which the fragment shows as the error card.
                                result.value = emptyList()
                                Log.e(tag, "Error checking ticket", throwable)
                            }
                        })
        )
    }

    fun loadAdvert(repo: HelloRepository){
        // launch returns at once and doesn't hold up the ticket check, and viewModelScope cancels
        // the work when the view model is cleared.
        viewModelScope.launch {
            loadAdvertCoroutine(repo, this@TicketScannerResultViewModel)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes any ticket and hello subscriptions still running, while the base class cancels
        // the coroutines in viewModelScope.
        disposables.clear()
    }

}
