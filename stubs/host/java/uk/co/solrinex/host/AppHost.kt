// Host of a run (not the app's code): Robolectric stands in for the phone. This starts the stub
// server from stubs/server, launches the app through its manifest's launcher, follows the activities
// it starts and tells what the screen shows (text, and a PNG where the run asks for pictures).
package uk.co.solrinex.host

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabaseLockedException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.file.Paths
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.LotteryResultsApp
import uk.co.solrinex.multiapp.ui.main.MainActivityViewModel
import uk.co.solrinex.stubserver.StubServer

object AppHost {

    /** The stub server, one for the whole run, at the port and with the data the build names. */
    val server: StubServer by lazy {
        StubServer.start(System.getProperty("stub.port", "8765").toInt(),
            Paths.get(System.getProperty("stub.data", "stubs/server/data")))
    }

    val app: LotteryResultsApp
        get() = RuntimeEnvironment.getApplication() as LotteryResultsApp

    /**
     * Runs the main looper until [condition] holds; the app's io and Room threads go on meanwhile.
     * A read that finds the database locked by the app's write past SQLite's busy timeout counts as not yet.
     */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (try { condition() } catch (locked: SQLiteDatabaseLockedException) { false }) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /**
     * Runs the main screen [activity] until its data sync has ended (its strip hidden, or showing
     * the failure) and the results fetched after it are stored, then a little longer for the screens
     * to show them.
     */
    fun waitForSync(activity: Activity, timeoutMs: Long = 60000) {
        val main = activity as FragmentActivity
        val lotteries = ViewModelProvider(main).get(MainActivityViewModel::class.java).lotteryRepository
        val failed = main.getString(R.string.fetchData_error)
        waitUntil(timeoutMs) {
            main.supportFragmentManager.findFragmentById(R.id.fetchDataContainer)?.view
                ?.let { it.visibility == View.GONE || it.findViewById<TextView>(R.id.fetchStatus).text.toString() == failed } == true
        }
        waitUntil(timeoutMs) {
            lotteries.processingResults.value == false &&
                lotteries.getIncompleteResults().subscribeOn(Schedulers.io()).blockingGet().isEmpty()
        }
        val settled = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > settled }
    }

    /** Starts the app as the phone's launcher does, or with [intent] as another app hands it over. */
    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Activity {
        server
        return start(intent)
    }

    /** The activity that [from] started last, brought up as the phone would; one that finishes at once hands on. */
    fun follow(from: Activity): Activity =
        start(shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing"))

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get().also { waitUntil { true } }
        return if (activity.isFinishing) follow(activity) else activity
    }

    /** Shows [activity] under [title], then scrolls its list down a window at a time, as a reader would, showing each. */
    fun showScrolling(title: String, activity: Activity) {
        show(title, activity)
        val list = verticalList(activity.window.decorView) ?: return
        var page = 1
        while (list.canScrollVertically(1) && page < 20) {
            list.scrollBy(0, list.height)
            waitUntil { true }
            show("$title, page ${++page}", activity)
        }
    }

    private fun verticalList(view: View): RecyclerView? = when {
        view is RecyclerView && view.canScrollVertically(1) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { verticalList(view.getChildAt(it)) }
        else -> null
    }

    /** The texts the screen shows, top to bottom. */
    fun screenText(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { screenText(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Prints what [activity] shows under [title]; where the run draws for real (native graphics) and
     * names a folder for pictures, the window is drawn as it is, at its own size, and saved there as
     * a PNG.
     */
    fun show(title: String, activity: Activity): List<String> {
        val root = activity.window.decorView
        val native = ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE
        val picture = System.getProperty("screenshots")?.takeIf { native }?.let { folder ->
            shadowOf(Looper.getMainLooper()).idle()
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(folder, title.replace(Regex("\\W+"), "_") + ".png").also { file ->
                file.parentFile.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        val text = screenText(root)
        println("== $title (${activity.javaClass.simpleName})")
        text.forEach { println("   $it") }
        picture?.let { println("   (picture: $it)") }
        return text
    }
}
