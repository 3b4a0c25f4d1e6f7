package uk.co.solrinex.multiapp.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost.screenText
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.main.MainActivity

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
