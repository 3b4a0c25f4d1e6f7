/*
 * A home-list row with a single ticket scanner button whose tap is passed on to the HomeFragment
 * listener.
 */
package uk.co.solrinex.multiapp.ui.home.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.home.HomeFragment

class ScanTicketViewHolderProvider(
    override val containerView: View,
    private val listener: HomeFragment.OnItemClickListener
) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer,
    ViewHolderProvider<Any> {

    /**
     * The model is never read, and the click always reports a null item with the TICKET_SCAN
     * target.
     */
    override fun bind(model: Any) {
        containerView.findViewById<RoundedButton>(R.id.ticketScanner).setOnClickListener {
            listener.onItemClick(null, HomeFragment.ItemClickTarget.TICKET_SCAN)
        }
    }
}
