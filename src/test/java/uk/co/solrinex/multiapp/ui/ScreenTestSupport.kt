package uk.co.solrinex.multiapp.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.completeOnboarding
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.main.MainActivity

/** The app started after onboarding with [lotteries], once its first sync stored every result. */
fun launchSynced(vararg lotteries: Lottery): MainActivity {
    completeOnboarding(*lotteries)
    // opened before the app writes: a connection opening meanwhile would find the database locked
    val db = appDatabase().also { it.helloDao().get() }
    val main = AppHost.launch() as MainActivity
    AppHost.waitUntil(60000) {
        db.helloDao().get() != null && db.resultDao().getIncompleteResults().blockingGet().isEmpty()
    }
    db.close()
    return main
}

/** The screen the navigation shows now. */
fun MainActivity.currentScreen(): Fragment =
    supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.fragments.last()

/** The texts of every item of [list], laid out as on a tall screen. */
fun listText(list: RecyclerView): List<String> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 20000)
    return AppHost.screenText(list)
}

/** The pages that the shown web views under [root] loaded, top to bottom. */
fun loadedPages(root: View): List<String> = when {
    root.visibility != View.VISIBLE -> emptyList()
    root is WebView -> listOfNotNull(shadowOf(root).lastLoadedUrl)
    root is ViewGroup -> (0 until root.childCount).flatMap { loadedPages(root.getChildAt(it)) }
    else -> emptyList()
}

/** The address the stub server serves ad [position] at. */
fun adPage(position: String) = "http://127.0.0.1:${AppHost.server.port()}/ad/$position"
