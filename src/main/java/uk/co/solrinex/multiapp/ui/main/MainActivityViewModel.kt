/*
 * Backs the main screen. It passes repository data through as LiveData, loads the disabled state
 * and the lottery order, tidies notifications, and decides whether to show a full-screen ad. Most
 * work runs in viewModelScope coroutines and lands in MutableLiveData fields for the activity to
 * observe. notificationKey starts from AppPreferences. If that is empty, it is filled later from
 * the Firebase token, so notification calls made before the token arrives pass null.
 * adShownThisSession is set once an ad is offered, and after that createAd returns null for the
 * rest of this instance's life.
 */
package uk.co.solrinex.multiapp.ui.main

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import kotlinx.coroutines.launch
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity
import uk.co.solrinex.multiapp.data.local.db.entities.GameEntity
import uk.co.solrinex.multiapp.data.local.db.entities.HelloEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UpdateEntity
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.NotificationType
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.repositories.AdRepository
import uk.co.solrinex.multiapp.data.repositories.HelloRepository
import uk.co.solrinex.multiapp.data.repositories.LotteryRepository
import uk.co.solrinex.multiapp.data.repositories.NotificationRepository
import uk.co.solrinex.multiapp.data.repositories.TicketRepository
import uk.co.solrinex.multiapp.ui.fetchdata.FetchDataViewModel

class MainActivityViewModel @Inject constructor(
    val helloRepo: HelloRepository,
    private val adRepository: AdRepository,
    private val notificationRepository: NotificationRepository,
    val lotteryRepository: LotteryRepository,
    val ticketRepository: TicketRepository
) : ViewModel() {
    private val tag = "MainActivityViewModel"

    private val disposables = CompositeDisposable()
    /**
     * Stays null until the Firebase callback succeeds, and is not written back to AppPreferences
     * here.
     */
    private var notificationKey: String? = AppPreferences.notificationKey
    private var adShownThisSession = false
    val showAd = MutableLiveData<Boolean>()
    val lotteries = MutableLiveData<List<Lottery>>()
    val disableElements = MutableLiveData<Boolean>()
    val scannerEnabled = MutableLiveData<Boolean>()
    /**
     * Assigned in init to the repository's own subject, so observers of this field share its
     * emissions.
     */
    val onDataRefresh: PublishSubject<FetchDataViewModel.FetchDataStatus>


    init {
        onDataRefresh = helloRepo.fetchDataStatus
        if (notificationKey == null) getNotificationKey()
    }

    private fun getNotificationKey() {
        // The listener runs later and asynchronously. No failure listener is attached, so on
        // failure the key stays null.
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            if (it != null) {
                notificationKey = it
            }
        }
    }

    fun getUpdate(): LiveData<UpdateEntity> {
        return helloRepo.update
    }

    fun getGames(): LiveData<GameEntity> {
        return helloRepo.getGames()
    }

    fun getDisable(): LiveData<Boolean> {
        return helloRepo.disable
    }

    fun checkResponse(): LiveData<HelloEntity> {
        return helloRepo.response
    }

    suspend fun isTicketScannerEnabled(): Boolean {
        return helloRepo.isTicketScannerEnabled()
    }


    /**
     * On an exception nothing is posted, and observers keep the last value.
     */
    fun loadDisabledState() {
        viewModelScope.launch {
            try {
                val isDisabled = helloRepo.isDisabled()
                disableElements.postValue(isDisabled)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each included entity is mapped to the preference lottery with the same id. The list
     * therefore follows repository order but holds the preference objects. single throws if zero
     * or several preferences match an id. The value can be set directly because viewModelScope
     * runs on the main dispatcher.
     */
    fun getOrderedLotteries() {
        viewModelScope.launch {
            // order them by the entities
            lotteries.value =
                lotteryRepository.getAllIncluded().map { ent ->
                    AppPreferences.selectedLotteries.single { ent.id == it.id }
                }
        }
    }

    fun addLottery(lottery: Lottery) {
        viewModelScope.launch {
            lotteryRepository.addLottery(lottery)
        }
    }

    fun doNotificationCleanUp(context: Context, notificationsEnabled: Boolean) {
        viewModelScope.launch {
            val lotteryIds = AppPreferences.selectedLotteries.map { it.id }
            val oldNoti = notificationRepository.getNotifications(lotteryIds)

            // The SpecialEvent notification is added once, and then the flag is cleared so later
            // calls skip it.
            if (AppPreferences.specialNotifications) {
                notificationRepository.addLocal(NotificationType.SpecialEvent, 0L, "")
                AppPreferences.specialNotifications = false
            }
            // When notifications are off, each stored notification for the selected lotteries is
            // toggled off with the current notificationKey, which may still be null.
            if (oldNoti.isNotEmpty() && !notificationsEnabled) {
                oldNoti.forEach {
                    notificationRepository.toggleNotification(
                        context,
                        notificationKey, it.type, it.lotteryId, it.value, false
                    )
                }
            }
        }
    }

    /**
     * The flag is set and the ad is sent to adSubject even when shouldShow returns false, so any
     * later call in this session posts false.
     */
    fun decideWhetherToShowAd() {
        viewModelScope.launch {
            val ent = adRepository.getFullScreenAd()
            val ad = createAd(ent)
            val disabled = helloRepo.isDisabled()
            if (ad != null && !disabled) {
                adShownThisSession = true
                showAd.postValue(ad.shouldShow())
                adRepository.adSubject.onNext(ad)
            } else showAd.postValue(false)


        }
    }

    // Mode 1 is time based, mode 2 visit based, mode 3 both; nothing once an ad was shown this session
    private fun createAd(ent: AdvertEntity?): AdRepository.Ad? {
        var ad: AdRepository.Ad? = null

        // An entity whose mode is 1, 2 or 3 but lacks the field that mode needs (e.g. mode 2 with
        // null visitsRemaining) yields null. decideWhetherToShowAd then posts false.
        if (ent != null && !adShownThisSession) {
            if (ent.mode == 1 && ent.time != null) {
                ad = AdRepository.TimeBasedAd(adRepository, ent, ent.lastShown)
            } else if (ent.mode == 2 && ent.visitsRemaining != null) {
                ad = AdRepository.VisitBasedAd(adRepository, ent, ent.visitsRemaining ?: 0)
            } else if (ent.mode == 3 && ent.time != null && ent.visitsRemaining != null) {
                ad = AdRepository.TimeAndVisitBasedAd(
                    adRepository, ent, ent.lastShown,
                    ent.visitsRemaining ?: 0
                )
            }
        }
        return ad
    }

    override fun onCleared() {
        super.onCleared()
        // Clears the composite when the view model is destroyed.
        disposables.clear()
    }
}
