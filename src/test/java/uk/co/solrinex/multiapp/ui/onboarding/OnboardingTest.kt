/*
 * Tests a first run, step by step, on a 1500dp-tall screen so every lottery row is laid out at
 * once. The first test checks that an empty choice is refused with a toast. It then ticks three
 * lotteries, reorders them with a simulated long-press drag, grants the notification permission
 * and follows the finished activity into MainActivity. There, Home's logos must appear in the
 * chosen order. The second test checks that Back on the first step finishes the activity.
 */
package uk.co.solrinex.multiapp.ui.onboarding

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.woxthebox.draglistview.DragListView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.app
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.homeLogos
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.row

/** A first run answered step by step, on a phone tall enough to show every lottery. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class OnboardingTest {

    /**
     * Presses and holds the row at [from], drags it up over the row at [to] (not the first: the list
     * would scroll on for as long as a row is held above its top) and lets go, as a finger does.
     */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        val looper = shadowOf(Looper.getMainLooper())
        val row = list.getChildAt(from)
        // Touches the middle of the row across, starting at its vertical centre and ending on the
        // target row's top edge.
        val x = row.width / 2f
        val startY = row.top + row.height / 2f
        val endY = list.getChildAt(to).top.toFloat()
        val down = SystemClock.uptimeMillis()
        // Every event keeps the same down time and takes a fresh event time, as one continuous
        // gesture does.
        fun touch(action: Int, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            .run { list.dispatchTouchEvent(this); recycle() }
        touch(MotionEvent.ACTION_DOWN, startY)
        // Holding for twice the long-press timeout makes the drag list pick the row up.
        looper.idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L))
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, startY + (endY - startY) * it / 10); looper.idleFor(Duration.ofMillis(20)) }
        touch(MotionEvent.ACTION_UP, endY)
        // Gives the drop one second to settle before the next step reads the list.
        looper.idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aFirstRunWalksTheStepsAndLandsOnHomeWithTheChosenLotteriesInOrder() {
        val screen = AppHost.launch()
        assertTrue(screen is OnboardingActivity)
        val list = screen.findViewById<DragListView>(R.id.lotteriesDragList).getChildAt(0) as RecyclerView
        // Every lottery must be bound, which the tall screen allows.
        waitUntil { list.childCount == Lottery.values().size }
        val boxes = (0 until list.childCount).map { list.getChildAt(it).findViewById<CheckBox>(R.id.lotterySelected) }

        // Nothing ticked: the step is refused with the message.
        boxes.filter { it.isChecked }.forEach { it.performClick() }
        screen.findViewById<View>(R.id.submit).performClick()
        waitUntil { true }
        assertEquals(screen.getString(R.string.screens_choosen_noLotteriesSelected), ShadowToast.getTextOfLatestToast())
        // The notifications step has not appeared, so onboarding stayed on the first step.
        assertNull(screen.findViewById(R.id.enableNotifications))

        listOf("Florida Lotto", "Fantasy 5 Evening", "Jackpot Triple Play").forEach {
            list.row(it).findViewById<View>(R.id.lotterySelected).performClick()
        }
        // The Home order expected below puts Jackpot Triple Play before Fantasy 5, the order this
        // drag must produce.
        drag(list, from = 4, to = 1)
        screen.findViewById<View>(R.id.submit).performClick()
        waitUntil { screen.findViewById<View>(R.id.enableNotifications) != null }

        // The user allows notifications when the phone asks.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        screen.findViewById<View>(R.id.enableNotifications).performClick()
        // Onboarding finishes its activity once the notifications step is answered.
        waitUntil { screen.isFinishing }
        assertTrue(AppPreferences.notificationsEnabled)

        val main = AppHost.follow(screen) as MainActivity
        val chosen = listOf(Lottery.Florida, Lottery.FloridaJackpotTriplePlay, Lottery.FloridaFantasy5)
        // Home must show the chosen lotteries' logos in the order set by the drag.
        waitUntil { main.homeLogos() == chosen.map { it.getLogo() } }
    }

    @Test
    fun backOnTheFirstStepLeavesOnboarding() {
        val screen = AppHost.launch()
        waitUntil { screen.findViewById<View>(R.id.lotteriesDragList) != null }
        screen.onBackPressed()
        waitUntil { true }
        // Back on the first step closes onboarding rather than leaving an empty step.
        assertTrue("onboarding closes", screen.isFinishing)
    }
}
