/*
 * Builds the home screen's list of adapter items and publishes it through homeItems. The init
 * block subscribes to repository streams, and any of them can start loadData: a fetch status of
 * COMPLETE, a stored batch of results, or the end of result processing. Each loadData call first
 * runs addNewLotteries, then reads the repositories and assembles the list in a fixed order:
 * message, then one result or placeholder per lottery, then banner ads placed by getAdPosition,
 * then an update-check item. Every Rx subscription goes into one CompositeDisposable, which
 * onCleared clears.
 */
package uk.co.solrinex.multiapp.ui.home

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity
import uk.co.solrinex.multiapp.data.local.db.entities.MessageEntity
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.AdRepository
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel

class HomeViewModel @Inject constructor(
    private val helloRepository: HelloRepository,
    private val lotteryRepository: LotteryRepository,
    private val adRepository: AdRepository,
    private val application: Application
) : ViewModel() {

    /**
     * Holds the init subscriptions and the remote refresh started in addNewLotteries, so clearing
     * it in onCleared stops any of them from calling loadData afterwards.
     */
    private val disposables = CompositeDisposable()
    val fetchDataStatus = helloRepository.fetchDataStatus

    /**
     * Emits true each time the update-check item's callback runs. The callback is built in
     * loadData.
     */
    val updateCheckPublisher = PublishSubject.create<Boolean>()
    val homeItems = MutableLiveData<ArrayList<HomeAdapterItem>>()

    init {
        Log.d("Back", "Home View Model Init")
        // The reload happens in doOnNext, so the subscriber's onNext is empty. Each COMPLETE
        // emission reloads once on the main thread. Other statuses are ignored.
        disposables.add(helloRepository.fetchDataStatus
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { fds ->
                if (fds == FetchDataViewModel.FetchDataStatus.COMPLETE) loadData()
            }
            .subscribe(
                {
                    // nothing to do
                },
                { e -> Log.e("FetchError", "Error observing", e) })
        )
        // The results come after COMPLETE: reload when a batch is stored and when the last one is.
        disposables.add(Observable.merge(lotteryRepository.resultUpdates, lotteryRepository.processingResults.skip(1).filter { !it })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadData() }, { e -> Log.e("FetchError", "Error observing", e) })
        )
        // Builds the list from stored data right away, without waiting for any status or result
        // stream.
        loadData()
    }

    fun loadData() {
        // Each call starts its own coroutine in viewModelScope, so overlapping calls run
        // independently and the last one to post sets homeItems. They are cancelled when the view
        // model is cleared.
        viewModelScope.launch {
            addNewLotteries()
            val items = ArrayList<HomeAdapterItem>()
            val ticketScannerEnabled = helloRepository.isTicketScannerEnabled()
            val message: MessageEntity? = helloRepository.getMessage()
            val lastUpdated: Date? = helloRepository.getLastUpdated()
            val ads = adRepository.getBannerAds()
            // A position such as "p2" becomes 2. A position that is not "p" followed by an integer
            // makes toInt throw, which ends this coroutine before anything is posted.
            var bannerAds = ads.map { ad ->
                HomeAdapterItem.BannerAdItem(ad.position.removePrefix("p").toInt(), ad.url, ad.source)
            }
            // apply returns the entity itself, so adMobAdvert is non-null whenever the repository
            // returns an AdMob entry, even if no banner was added.
            val adMobAdvert: AdvertEntity? = adRepository.getAdMob()?.apply {
                // Inside apply, mode is the AdMob entity's own field.
                val hasPosition2 = bannerAds.any { ad -> ad.position == 2 }
                // Mode 1 adds AdMob at position 2 only when the repository returned no banners.
                // Mode 2 adds it whenever no banner holds position 2. For example, banners at
                // positions 1 and 3 get an AdMob banner under mode 2 but not under mode 1.
                if (mode == 1 && bannerAds.isEmpty()) {
                    Log.d("Admob", "mode 1")
                    bannerAds = bannerAds.plus(HomeAdapterItem.BannerAdItem(2, "admob", "admob"))
                } else if (mode == 2 && !hasPosition2) {
                    Log.d("Admob", "mode 2")
                    bannerAds = bannerAds.plus(HomeAdapterItem.BannerAdItem(2, "admob", "admob"))
                } else {
                    Log.d("Admob", "mode 3")
                }
            }
            // Only included lotteries are listed, in ascending order, and that order sets the
            // result order on screen.
            val lotteries = lotteryRepository.getAllIncluded()
                .sortedBy { it.order }

            val latestResults: ArrayList<Any> = ArrayList()
            for (lottery in lotteries) {
                val lotteryResults = lotteryRepository.getLatestResults(lottery.id)
                // single throws if no Lottery entry, or more than one, has this id.
                val lot = Lottery.values().single { it.id == lottery.id }
                if (lotteryResults != null) {
                    val resultItem = HomeAdapterItem.LatestResultItem(
                        lot,
                        lottery.order,
                        lottery.drawCountdown,
                        lotteryResults
                    )
                    // Falls back to the jackpot for country id 1 when the selected country has
                    // none.
                    resultItem.nextJackpot =
                        lotteryRepository.getNextJackpots(lottery.id, AppPreferences.selectedCountry.id)
                    if (resultItem.nextJackpot == null) {
                        resultItem.nextJackpot = lotteryRepository.getNextJackpots(lottery.id, 1)
                    }
                    resultItem.ticket = lotteryRepository.getTickets(lottery.id)
                    latestResults.add(resultItem)
                } else {
                    // A lottery with no stored results still keeps its slot, shown by its logo.
                    latestResults.add(HomeAdapterItem.PlaceholderItem(lot.getLogo()))
                }
            }
            // add message at position 0 if set
            if (message != null && message.label.isNotEmpty()) {
                Log.e("MESSAGE", "Message is " + message.label + " to " + message.url)
                val item = HomeAdapterItem(HomeAdapterItem.HomeItemType.MESSAGE)
                item.messageItem = HomeAdapterItem.MessageItem(message.label, message.url)
                items.add(item)
            }
            // Results and placeholders follow the optional message. Ads are inserted only after
            // this, so getAdPosition measures against the finished content.
            for (latestResult in latestResults) {
                if (latestResult is HomeAdapterItem.LatestResultItem) {
                    val result = HomeAdapterItem(HomeAdapterItem.HomeItemType.RESULT)
                    result.resultItem = latestResult
                    items.add(result)
                } else if (latestResult is HomeAdapterItem.PlaceholderItem) {
                    val placeholder = HomeAdapterItem(HomeAdapterItem.HomeItemType.PLACEHOLDER)
                    placeholder.placeholderItem = latestResult
                    items.add(placeholder)
                }
            }
            // add banner ads
            val disabled = helloRepository.isDisabled()
            if (!disabled) {
                // Ads are inserted in list order, and each insertion shifts later items. Later
                // positions are therefore computed on a list that already holds the earlier ads.
                for (ad in bannerAds) {
                    val pos = getAdPosition(items, ad.position)
                    val adItem = HomeAdapterItem(HomeAdapterItem.HomeItemType.BANNER_AD)
                    adItem.bannerAdItem = ad
                    items.add(pos, adItem)
                }
            } else if (adMobAdvert != null) {
                // when disabled, only the AdMob banner is shown
                for (ad in listOf(HomeAdapterItem.BannerAdItem(2, "admob", "admob"))) {
                    val pos = getAdPosition(items, ad.position)
                    val adItem = HomeAdapterItem(HomeAdapterItem.HomeItemType.BANNER_AD)
                    adItem.bannerAdItem = ad
                    items.add(pos, adItem)
                }
            }
            // Appended after the ads, so it stays last.
            val update = HomeAdapterItem(
                HomeAdapterItem.HomeItemType.UPDATE_CHECK
            )
            update.updateCheckItem =
                HomeAdapterItem.UpdateCheckItem(lastUpdated) { updateCheckPublisher.onNext(true) }
            items.add(update)
            homeItems.postValue(items)
        }
    }

    /**
     * Turns an ad's position number into an insert index. Position 1 is the top of the list, above
     * any message. Position 2 goes just after the first result, or at 0 if there is none. For
     * example, with [MESSAGE, RESULT, RESULT], position 2 returns 2.
     */
    private fun getAdPosition(items: ArrayList<HomeAdapterItem>, pos: Int) : Int {
        var insertAt = 0
        when (pos) {
            1 -> {
                insertAt = 0
            }
            2 -> {
                insertAt = 0
                for (indexedItem in items.withIndex()) {
                    if (indexedItem.value.type == HomeAdapterItem.HomeItemType.RESULT) {
                        insertAt = indexedItem.index + 1
                        break
                    }
                }
            }
            3 -> {
                val resultCount = items.count { it.type == HomeAdapterItem.HomeItemType.RESULT }
                // With exactly one result, the ad goes after the last banner already inserted. If
                // there is no banner yet, indexOfLast gives -1 and the index is 0.
                if (resultCount == 1) {
                    // find the bottom banner
                    val bannerIndex = items.indexOfLast { it.type == HomeAdapterItem.HomeItemType.BANNER_AD }
                    insertAt = bannerIndex + 1
                } else if (items.isNotEmpty()) {
                    val resultItems = items.filter { it.type == HomeAdapterItem.HomeItemType.RESULT }
                    val after = resultItems.drop(1).firstOrNull() // After the first result
                    // Items compare by type alone, so indexOf finds the first result and this is two
                    // past it. For example, with results at 0, 1 and 2 it returns 2. Without a second
                    // result it returns 0.
                    insertAt =
                        if (after != null) items.indexOf(after) + 2 else 0
                }
            }
            else -> {
                // Scans backward from the end to find the last result.
                var lastResult = -1
                val reversedIterator = items.listIterator(items.size)
                while (reversedIterator.hasPrevious()) {
                    if (reversedIterator.previous().type == HomeAdapterItem.HomeItemType.RESULT) {
                        // After previous() returns the element at index i, nextIndex() is i, so
                        // lastResult is that result's index.
                        lastResult = reversedIterator.nextIndex()
                        break
                    }
                }
                // Two past the last result, at most the end of the list. For example, with the
                // last result at 3 it returns 5. With no results it gives 1, or 0 for an empty list.
                insertAt = minOf(lastResult + 2, items.size)
            }
        }
        return insertAt
    }

    /**
     * Shows a toast naming only the first new lottery, even when several were added.
     */
    private suspend fun addNewLotteries() {
        val newLotteries = lotteryRepository.addNewLotteries()
        if (newLotteries.isNotEmpty()) {
            Toast.makeText(
                application.applicationContext,
                "${newLotteries.firstOrNull()?.localisedName()} lottery added",
                Toast.LENGTH_LONG
            ).show()
            // Fetches remote data again on the io scheduler and maps its lotteries before
            // reloading.
            disposables.add(
                helloRepository.getRemoteHello(application.applicationContext, null)
                    .map {
                        // A missing lottery list is treated as empty.
                        val lotteries = it.lotteries ?: emptyList()
                        // Disabled only when general.disable equals 1. A missing general section
                        // counts as not disabled.
                        val disable = it.general?.disable == 1
                        lotteryRepository.mapLotteries(lotteries, disable)
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // This reload runs addNewLotteries again, but it repeats the remote fetch
                        // only if the repository reports new lotteries again.
                        loadData()
                    }
                ) { e -> Log.e(this.javaClass.name, "addNewLotteries refresh", e) })
        }
    }

    override fun onCleared() {
        Log.d("Back", "Disposing VM")
        // clear disposes every subscription but leaves the container usable.
        disposables.clear()
        super.onCleared()
    }
}
