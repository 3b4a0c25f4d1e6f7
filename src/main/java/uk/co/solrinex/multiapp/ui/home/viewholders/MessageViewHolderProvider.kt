/*
 * Shows a text message row in the home list. When the item has a URL, tapping the text opens that
 * URL with an ACTION_VIEW intent.
 */
package uk.co.solrinex.multiapp.ui.home.viewholders

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem

/**
 * View Holder provider associated with [HomeAdapterItem.MessageItem]
 */
class MessageViewHolderProvider(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer,
    ViewHolderProvider<HomeAdapterItem.MessageItem> {

    override fun bind(model: HomeAdapterItem.MessageItem) {
        containerView.findViewById<TextView>(R.id.tvMessage).text = model.message
        // An empty url clears the listener, so a recycled holder cannot open the link of an
        // earlier message.
        if (model.url.isNotEmpty()) {
            containerView.findViewById<TextView>(R.id.tvMessage).setOnClickListener {
                // The URL is parsed only when the text is tapped, not during bind.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(model.url))
                ContextCompat.startActivity(containerView.context,browserIntent,null)
            }
        } else {
            containerView.findViewById<TextView>(R.id.tvMessage).setOnClickListener(null)
        }
    }
}
