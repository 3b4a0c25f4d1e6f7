package uk.co.solrinex.multiapp.ui.home.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem

/**
 * Stands in for a selected lottery that has no result yet: its logo and a short note.
 */
class PlaceholderViewHolderProvider(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer,
    ViewHolderProvider<HomeAdapterItem.PlaceholderItem> {

    override fun bind(model: HomeAdapterItem.PlaceholderItem) {
        containerView.findViewById<ImageView>(R.id.brandIcon).setImageResource(model.brandIcon)
    }
}
