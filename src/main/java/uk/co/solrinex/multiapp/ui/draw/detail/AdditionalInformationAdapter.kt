/*
 * Lists header and value rows for a draw's additional information in a RecyclerView. update drops
 * repeated headers and diffs the given old list against the result with DiffUtil. It then sends
 * the changes to the adapter and replaces the contents of the items list in place. Each row binds
 * through InformationViewHolderProvider, which can read the header as a string resource id.
 */
package uk.co.solrinex.multiapp.ui.draw.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.AdditionalInformationItem
import uk.co.solrinex.multiapp.ui.home.viewholders.ViewHolderProvider
import uk.co.solrinex.multiapp.util.inflate

class AdditionalInformationAdapter(private val items: ArrayList<AdditionalInformationItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return InformationViewHolderProvider(parent.inflate(R.layout.item_additional_information, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as InformationViewHolderProvider
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * The diff is worked out against oldItems, not the adapter's own items, so callers must pass
     * what is currently shown for the changes to line up.
     */
    fun update(oldItems: List<AdditionalInformationItem>, newItems: ArrayList<AdditionalInformationItem>) {
        // HashSet.add returns false for a header already seen, so headers A, B, A keep only the
        // first A and B.
        val distinctHeaders = HashSet<String>()

        val distinctInformation = arrayListOf<AdditionalInformationItem>()

        // Keep only the first item for each header
        newItems.forEach { information ->
            if (distinctHeaders.add(information.header)) {
                distinctInformation.add(information)
            }
        }

        val diffResult = DiffUtil.calculateDiff(AdditionalInformationDiffUtil(oldItems, distinctInformation))
        diffResult.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(distinctInformation)
    }

    private class AdditionalInformationDiffUtil(
            private val oldList: List<AdditionalInformationItem?>,
            private val newList: List<AdditionalInformationItem?>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * Both callbacks compare whole items by equality, so an item whose value changes shows as
         * a removal plus an insertion rather than an in-place change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList.getOrNull(oldItemPosition) == newList.getOrNull(newItemPosition)

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList.getOrNull(oldItemPosition) == newList.getOrNull(newItemPosition)
    }

    inner class InformationViewHolderProvider(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer, ViewHolderProvider<AdditionalInformationItem> {
        override fun bind(model: AdditionalInformationItem) {
            // When usingResourceIds is set, the header holds a string resource id as text and is
            // parsed with toInt; otherwise it is shown as is.
            containerView.findViewById<TextView>(R.id.header).text = if (model.usingResourceIds) containerView.resources.getString(model.header.toInt()) else model.header
            containerView.findViewById<TextView>(R.id.value).text = model.value
        }
    }
}
