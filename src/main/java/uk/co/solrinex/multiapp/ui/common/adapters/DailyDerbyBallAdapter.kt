/*
 * Binds each row from balls by position. The label is the name of the ball set whose id equals the
 * ball's ballId within its own lottery, or empty when none matches, and the ball takes that set's
 * colours.
 */
package uk.co.solrinex.multiapp.ui.common.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.ui.common.widgets.Ball
import uk.co.solrinex.multiapp.util.inflate

/**
 * One row per ball: the name of its ball set (the place it stands for) beside the ball.
 */
class DailyDerbyBallAdapter(private val balls: List<BallItem.Result>) :
    RecyclerView.Adapter<DailyDerbyBallAdapter.DerbyBallViewHolder>() {

    override fun getItemCount() = balls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DerbyBallViewHolder(parent.inflate(R.layout.item_daily_derby_ball, false))

    override fun onBindViewHolder(holder: DerbyBallViewHolder, position: Int) {
        val ball = balls[position]
        // The views are looked up on every bind, and ballSets is searched one by one for each row.
        holder.containerView.findViewById<TextView>(R.id.derbyLabel).text =
            ball.lottery.ballSets.firstOrNull { it.id == ball.ballId }?.name ?: ""
        holder.containerView.findViewById<Ball>(R.id.resultBall).apply {
            value = ball.value
            setColours(ball.lottery, ball.ballId, ball.value)
        }
    }

    /**
     * LayoutContainer exposes containerView, which the bind searches for the label and the ball.
     */
    class DerbyBallViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
