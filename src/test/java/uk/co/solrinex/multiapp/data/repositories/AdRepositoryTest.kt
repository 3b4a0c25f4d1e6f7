/*
 * Checks AdRepository's full-screen ad rules and the replacement of stored ads by a hello's
 * adverts. Each test gets a fresh in-memory database, and Rx io work runs on the test thread, so
 * stored state can be read right after each call. TimeBasedAd, VisitBasedAd and
 * TimeAndVisitBasedAd are built directly from a stored AdvertEntity plus the last-shown time
 * and/or remaining-visit count.
 */
package uk.co.solrinex.multiapp.data.repositories

import android.app.Application
import androidx.room.Room
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity
import uk.co.solrinex.multiapp.data.remote.response.HelloResponse

/** The full-screen ad's time and visit rules, and how a hello's ads replace the stored ones. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdRepositoryTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val repo = AdRepository(db)

    init {
        // RxJava's trampoline scheduler runs io work immediately on the calling thread, so writes
        // are finished before the assertions; reset() in tearDown restores the default.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        db.close()
    }

    /**
     * Mode 1 is time-based, 2 visit-based and 3 both; time is in seconds, so 3600 means one hour.
     */
    private fun store(mode: Int, time: Int?, visits: Int?, lastShown: Date?, visitsRemaining: Int?): AdvertEntity =
        AdvertEntity("full", "u", "s", mode, time, visits, "Skip", 3, lastShown, visitsRemaining, 0).also { db.adDao().insert(it) }

    private fun stored() = db.adDao().getFullScreenAd()!!

    private fun minutesAgo(minutes: Int) = Date(System.currentTimeMillis() - minutes * 60_000L)

    @Test
    fun timeBasedAdShowsOnceItsTimeHasPassedSinceLastShown() {
        // An ad never shown before is due at once.
        assertTrue(AdRepository.TimeBasedAd(repo, store(1, 3600, null, null, null), null).shouldShow())
        assertFalse(AdRepository.TimeBasedAd(repo, store(1, 3600, null, minutesAgo(30), null), minutesAgo(30)).shouldShow())
        val due = AdRepository.TimeBasedAd(repo, store(1, 3600, null, minutesAgo(61), null), minutesAgo(61))
        assertTrue(due.shouldShow())
        due.onSkipped()
        // Skipping stamps lastShown with the current time, allowing five seconds of slack.
        assertTrue(System.currentTimeMillis() - stored().lastShown!!.time < 5_000)
    }

    @Test
    fun visitBasedAdCountsVisitsDownAndShowsAtZeroUntilSkipped() {
        // Both calls start from the count of 2 passed in, so each writes 1 and neither shows the
        // ad.
        val first = AdRepository.VisitBasedAd(repo, store(2, null, 2, null, 2), 2)
        assertFalse(first.shouldShow())
        assertFalse(first.shouldShow())
        assertEquals(1, stored().visitsRemaining)
        val second = AdRepository.VisitBasedAd(repo, stored(), 1)
        // From 1 this visit reaches 0 and shows the ad; at 0 it keeps showing until skipped.
        assertTrue(second.shouldShow())
        assertEquals(0, stored().visitsRemaining)
        assertTrue(AdRepository.VisitBasedAd(repo, stored(), 0).shouldShow())
        second.onSkipped()
        // Skipping resets the counter to the ad's visits value of 2.
        assertEquals(2, stored().visitsRemaining)
        assertNotNull(stored().lastShown)
    }

    @Test
    fun timeAndVisitBasedAdNeedsBoth() {
        // At 30 minutes the hour has not passed; the visit counter still drops from 1 to 0.
        assertFalse(AdRepository.TimeAndVisitBasedAd(repo, store(3, 3600, 3, minutesAgo(30), 1), minutesAgo(30), 1).shouldShow())
        assertEquals(0, stored().visitsRemaining)
        // The hour has passed, but 2 visits remaining only drop to 1, so the ad stays hidden.
        assertFalse(AdRepository.TimeAndVisitBasedAd(repo, store(3, 3600, 3, minutesAgo(90), 2), minutesAgo(90), 2).shouldShow())
        assertTrue(AdRepository.TimeAndVisitBasedAd(repo, store(3, 3600, 3, minutesAgo(90), 1), minutesAgo(90), 1).shouldShow())
    }

    @Test
    fun helloAdsReplaceStoredOnesKeepingTheCountersOfAKeptPosition() {
        store(3, 3600, 3, minutesAgo(10), 1)
        db.adDao().insert(AdvertEntity("p3", "u", "s", null, null, null, null, null, null, null, 0))
        repo.mapAds(listOf(
            HelloResponse.Advert("full", "new", "page", 3, 60, 5, "Skip", 2),
            HelloResponse.Advert("p1", "u1", "s1", null, null, null, null, null)
        ))
        assertEquals(listOf("full", "p1"), db.adDao().getAll().map { it.position }.sorted())
        // The kept full-screen position keeps its counter of 1 instead of taking the hello's
        // visits of 5, while its url is updated.
        assertEquals(1, stored().visitsRemaining)
        assertEquals("new", stored().url)
    }
}
