package uk.co.solrinex.multiapp.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import java.time.Instant
import java.util.Date
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.screenText
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.completeOnboarding
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.toResultDate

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

/** The day the app shows for a draw of the stub's data files at [iso], as the server serves that draw. */
fun drawDay(iso: String): String = Date.from(Instant.parse(AppHost.server.shifted(iso))).toResultDate(false)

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

/** Does [action], which brings up another screen in the main screen, and gives that screen once it shows. */
fun MainActivity.opens(action: () -> Unit): View {
    val screens = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).childFragmentManager
    val before = screens.primaryNavigationFragment
    action()
    waitUntil { screens.primaryNavigationFragment.let { it !== before && it?.view != null } }
    return screens.primaryNavigationFragment!!.requireView()
}

/** Opens [destination] as a tap on its entry in the drawer does. */
fun MainActivity.openFromDrawer(destination: Int): View =
    opens { findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(destination, 0) }

/** Pulls Home down: shows the spinner and calls the layout's refresh listener (done here by hand: no frames are drawn). */
fun MainActivity.pullToRefresh(): SwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).also { swipe ->
    swipe.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** The row of this list that shows [text]. */
fun RecyclerView.row(text: String): View =
    (0 until childCount).map { getChildAt(it) }.first { text in screenText(it) }

/** The logos of the lotteries that Home shows, top to bottom. */
fun MainActivity.homeLogos(): List<Int> {
    val logos = Lottery.values().map { it.getLogo() }
    fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }
    return images(findViewById(R.id.homeRecycler)).mapNotNull { it.drawable }
        .map { shadowOf(it).createdFromResId }.filter { it in logos }
}
