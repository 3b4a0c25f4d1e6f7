package uk.co.solrinex.multiapp.data.repositories

import android.util.Log
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity
import uk.co.solrinex.multiapp.data.remote.response.HelloResponse

/** The ads the server sent with hello, and the rules that decide when the full-screen ad shows. */
@Singleton
class AdRepository @Inject constructor(private val db: AppDatabase) {

    /** The full-screen ad chosen for this run; the ad screen reads it and reports the skip to it. */
    val adSubject: Subject<Ad> = BehaviorSubject.create()

    suspend fun getFullScreenAd(): AdvertEntity? = withContext(Dispatchers.IO) { db.adDao().getFullScreenAd() }

    suspend fun getBannerAds(): List<AdvertEntity> = withContext(Dispatchers.IO) { db.adDao().getBannerAds() }

    suspend fun getAdMob(): AdvertEntity? = withContext(Dispatchers.IO) { db.adDao().getAdMob() }

    suspend fun getGeneratorAd(): AdvertEntity? = withContext(Dispatchers.IO) { db.adDao().getGeneratorAd() }

    suspend fun getDrawDetailAd(): AdvertEntity? = withContext(Dispatchers.IO) { db.adDao().getDrawDetailAd() }

    suspend fun getScannerAd(): AdvertEntity? = withContext(Dispatchers.IO) { db.adDao().getScannerAd() }

    /**
     * Replaces the stored ads with the ones of a hello. An ad kept at its position keeps when it
     * was last shown and how many visits are left before it shows.
     */
    fun mapAds(ads: List<HelloResponse.Advert>) {
        val old = db.adDao().getAll()
        old.forEach { db.adDao().delete(it) }
        ads.forEach { ad ->
            val previous = old.firstOrNull { it.position == ad.position }
            db.adDao().insert(
                AdvertEntity(
                    ad.position, ad.url, ad.source, ad.mode, ad.time, ad.visits, ad.skipLabel, ad.skipDelay,
                    lastShown = previous?.lastShown,
                    visitsRemaining = previous?.visitsRemaining ?: ad.visits,
                    helloId = 0
                )
            )
        }
    }

    /** Stores an ad's counters off the main thread. */
    private fun store(ad: AdvertEntity) {
        Completable.fromAction { db.adDao().update(ad) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Log.e("AdRepository", "Error storing ad ${ad.position}", it) })
    }

    /** A full-screen ad [ent] and its rule; the visit it is made for is counted once. */
    abstract class Ad(protected val repo: AdRepository, val ent: AdvertEntity) {
        private val show: Boolean by lazy { decide() }

        fun shouldShow(): Boolean = show

        protected abstract fun decide(): Boolean

        /** The ad was shown and skipped: its time and visit counts start again. */
        fun onSkipped() {
            repo.store(ent.copy(lastShown = Date(), visitsRemaining = ent.visits))
        }

        /** The ad's [AdvertEntity.time] (seconds) has passed since [lastShown], or it never showed. */
        protected fun timePassed(lastShown: Date?): Boolean =
            lastShown == null || System.currentTimeMillis() - lastShown.time >= (ent.time ?: 0) * 1000L

        /** Counts this visit; true when no visits remain before the ad, else the count left is stored. */
        protected fun visitsReached(visitsRemaining: Int): Boolean {
            val remaining = maxOf(visitsRemaining - 1, 0)
            if (remaining != visitsRemaining) repo.store(ent.copy(visitsRemaining = remaining))
            return remaining == 0
        }
    }

    class TimeBasedAd(repo: AdRepository, ent: AdvertEntity, private val lastShown: Date?) : Ad(repo, ent) {
        override fun decide() = timePassed(lastShown)
    }

    class VisitBasedAd(repo: AdRepository, ent: AdvertEntity, private val visitsRemaining: Int) : Ad(repo, ent) {
        override fun decide() = visitsReached(visitsRemaining)
    }

    class TimeAndVisitBasedAd(
        repo: AdRepository,
        ent: AdvertEntity,
        private val lastShown: Date?,
        private val visitsRemaining: Int
    ) : Ad(repo, ent) {
        override fun decide() = visitsReached(visitsRemaining) and timePassed(lastShown)
    }
}
