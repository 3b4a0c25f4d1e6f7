/*
 * Each row binds one lottery and its alert count, and passes taps to the fragment's OnLotteryClick
 * listener with that row's lottery. The list is fixed when the adapter is built and never changed
 * inside it, so showing new data means building a new adapter.
 */
package uk.co.solrinex.multiapp.ui.notifications

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_notification_lottery.view.*
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.inflate

/** One row per lottery: logo, name and how many alerts are on; a tap opens its settings. */
class NotificationsAdapter(
    private val items: List<NotificationsViewModel.LotteryAlerts>,
    private val listener: NotificationsFragment.OnLotteryClick
) : RecyclerView.Adapter<NotificationsAdapter.LotteryViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LotteryViewHolder(parent.inflate(R.layout.item_notification_lottery, false))

    override fun onBindViewHolder(holder: LotteryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class LotteryViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(model: NotificationsViewModel.LotteryAlerts) {
            containerView.logo.setImageResource(model.lottery.getLogo())
            containerView.lotteryName.text = model.lottery.localisedName()
            // A count of zero uses its own string instead of the plural resource; for 3 alerts,
            // getQuantityString picks the plural form for 3 and formats 3 into it.
            containerView.alertCount.text =
                if (model.alerts == 0) containerView.resources.getString(R.string.screens_notifications_noAlerts)
                else containerView.resources.getQuantityString(
                    R.plurals.screens_notifications_alertsOn, model.alerts, model.alerts
                )
            // The listener is set again on every bind, so a recycled row opens the lottery it now
            // shows and not the one it showed before.
            containerView.setOnClickListener { listener.onClick(model.lottery) }
        }
    }
}
