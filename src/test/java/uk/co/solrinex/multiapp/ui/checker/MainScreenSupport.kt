package uk.co.solrinex.multiapp.ui.checker

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.multiapp.ui.common.widgets.Ball

/** Lets the main looper run for a second (layout, animations, posted work) as on a phone, or until [done]. */
fun settle(done: () -> Boolean = { false }) = repeat(10) {
    if (done()) return
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(20)
}

/** A user's tap: only an enabled view takes it. */
fun tap(view: View) {
    assertTrue("${view.javaClass.simpleName} is enabled", view.isEnabled)
    view.performClick()
    settle()
}

fun text(view: View) = AppHost.screenText(view)

/** The balls a view shows, in order, a matched (ticked) one as "value*". */
fun ballsShown(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is Ball -> listOf(view.value + if (view.isChecked) "*" else "")
    view is ViewGroup -> (0 until view.childCount).flatMap { ballsShown(view.getChildAt(it)) }
    else -> emptyList()
}

/** The row at [position], scrolled into view as a user would. */
fun RecyclerView.row(position: Int): View {
    if (findViewHolderForAdapterPosition(position) == null) {
        scrollToPosition(position)
        settle()
    }
    return findViewHolderForAdapterPosition(position)!!.itemView
}
