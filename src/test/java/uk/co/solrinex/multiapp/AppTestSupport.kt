package uk.co.solrinex.multiapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.room.Room
import java.nio.file.Paths
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.onboarding.lottery.LotterySelectionFragment
import uk.co.solrinex.stubserver.StubServer

/** The stub server from stubs/server, one for the whole test run. */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(System.getProperty("stub.port", "8765").toInt(), Paths.get(System.getProperty("stub.data", "stubs/server/data")))
    }
}

val app: LotteryResultsApp
    get() = RuntimeEnvironment.getApplication() as LotteryResultsApp

/** Runs the main looper until [condition] holds; the app's io and Room threads go on meanwhile. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** A second connection to the app's database, for looking at what the app stored. */
fun appDatabase(): AppDatabase =
    Room.databaseBuilder(app, AppDatabase::class.java, "lottery_results.db").allowMainThreadQueries().build()

/** Leaves the state that a finished onboarding leaves: these lotteries chosen, in this order. */
fun completeOnboarding(vararg lotteries: Lottery) {
    TestServer.server
    val selection = LotterySelectionFragment().also { app.appComponent.inject(it) }
    selection.vm.saveSelection(lotteries.mapIndexed { index, lottery -> lottery to index.toLong() })
    AppPreferences.onboardingComplete = true
    val db = appDatabase()
    waitUntil { db.lotteryDao().getAll().map { it.id } == lotteries.map { it.id } }
    db.close()
}

/** Starts the app as the launcher does: the manifest's launcher activity. */
fun launchApp(): Activity {
    TestServer.server
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/** The texts the screen shows, top to bottom. */
fun screenText(root: View): List<String> = when {
    root.visibility != View.VISIBLE -> emptyList()
    root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
    root is ViewGroup -> (0 until root.childCount).flatMap { screenText(root.getChildAt(it)) }
    else -> emptyList()
}
