/*
 * Shows a home feed of mixed cards in a RecyclerView, choosing a view holder by the ordinal of
 * each item's type and binding the matching nullable sub-item. update() diffs the old and new
 * lists with HomeDiffUtil, dispatches the changes, then refills the adapter's own list. Result
 * cards never count as unchanged, so each update re-delivers them with a Set of changed-field
 * keys, which the payload bind turns into a partial update. Banner holders are cleaned up when
 * recycled.
 */
package uk.co.solrinex.multiapp.ui.home

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem.HomeItemType
import uk.co.solrinex.multiapp.ui.home.viewholders.BannerAdViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.LatestResultViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.MessageViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.PlaceholderViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.ScanTicketViewHolderProvider
import uk.co.solrinex.multiapp.ui.home.viewholders.UpdateCheckViewHolderProvider
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.util.inflate

class HomeAdapter(val activity: FragmentActivity?, private val items: ArrayList<HomeAdapterItem>, private val listener: HomeFragment.OnItemClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Needs the activity to be a MainActivity: a null or other activity makes construction throw.
     * The flag is read once here and is not kept in step afterwards; an unset value counts as
     * disabled.
     */
    var isDisabled = (activity as MainActivity).isDisabled.value ?: true

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The enum ordinal is the view type, and onCreateViewHolder maps the same ordinals back, so
     * both must use the same HomeItemType entries.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HomeItemType.TICKET_SCANNER.ordinal -> ScanTicketViewHolderProvider(parent.inflate(R.layout.item_ticket_scanner, false), listener)
            HomeItemType.MESSAGE.ordinal -> MessageViewHolderProvider(parent.inflate(R.layout.item_message, false))
            HomeItemType.PLACEHOLDER.ordinal -> PlaceholderViewHolderProvider(parent.inflate(R.layout.item_result_placeholder, false))
            HomeItemType.RESULT.ordinal -> LatestResultViewHolderProvider(parent.inflate(R.layout.item_result_latest, false), listener)
            HomeItemType.UPDATE_CHECK.ordinal -> UpdateCheckViewHolderProvider(parent.inflate(R.layout.item_update_check, false))
            HomeItemType.BANNER_AD.ordinal -> BannerAdViewHolderProvider(activity, parent.inflate(R.layout.item_banner_ad, false), "p2")
            else -> throw Exception()
        }
    }

    /**
     * Each branch binds only when its sub-item is present. A null sub-item makes let yield null,
     * so the trailing elvis throws "item missing" rather than leaving a stale view.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HomeItemType.TICKET_SCANNER.ordinal -> (holder as ScanTicketViewHolderProvider).bind(Unit)
            HomeItemType.MESSAGE.ordinal -> items[position].messageItem?.let { (holder as MessageViewHolderProvider).bind(it) }
            HomeItemType.PLACEHOLDER.ordinal -> items[position].placeholderItem?.let { (holder as PlaceholderViewHolderProvider).bind(it) }
            HomeItemType.RESULT.ordinal -> items[position].resultItem?.let { (holder as LatestResultViewHolderProvider).bind(it) }
            HomeItemType.UPDATE_CHECK.ordinal -> items[position].updateCheckItem?.let { (holder as UpdateCheckViewHolderProvider).bind(it) }
            HomeItemType.BANNER_AD.ordinal -> items[position].bannerAdItem?.let { (holder as BannerAdViewHolderProvider).bind(it) }
            else -> throw Exception("unknown type: ${holder.itemViewType}")
        } ?: throw Exception("${holder.itemViewType} item missing")
    }

    /**
     * Releases banner resources before the holder is reused for another position.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is BannerAdViewHolderProvider) {
            holder.cleanup()
        }
    }

    /**
     * Only a Set payload, as built by HomeDiffUtil.getChangePayload, takes the partial path.
     * Anything else falls back to super, which runs the two-argument bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty() || payloads.first() !is Set<*>) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // RESULT gets a field-level update. UPDATE_CHECK and BANNER_AD are fully rebound. A Set
        // payload on any other type is ignored and leaves the view unchanged.
        when (holder.itemViewType) {
            HomeItemType.RESULT.ordinal -> {
                items[position].resultItem?.let {
                    (holder as LatestResultViewHolderProvider).update(it, payloads.first() as Set<String>)
                } ?: super.onBindViewHolder(holder, position, payloads)
            }
            HomeItemType.UPDATE_CHECK.ordinal -> {
                items[position].updateCheckItem?.let {
                    (holder as UpdateCheckViewHolderProvider).bind(it)
                } ?: super.onBindViewHolder(holder, position, payloads)
            }
            HomeItemType.BANNER_AD.ordinal -> {
                items[position].bannerAdItem?.let {
                    (holder as BannerAdViewHolderProvider).bind(it)
                } ?: super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

    /**
     * The notify calls from dispatchUpdatesTo only schedule binds, so refilling items straight
     * afterwards gives those binds the new data. For example, old [TICKET_SCANNER, RESULT] and new
     * [TICKET_SCANNER, MESSAGE, RESULT] give one insert at position 1 and a payload change for
     * RESULT.
     */
    fun update(oldItems: ArrayList<HomeAdapterItem>, newItems: ArrayList<HomeAdapterItem>) {
        val diffUtil = HomeDiffUtil(oldItems, newItems)
        val result = DiffUtil.calculateDiff(diffUtil)
        result.dispatchUpdatesTo(this)

        items.clear()
        items.addAll(newItems)
    }

    /**
     * Compares two snapshots of the feed. Item identity is the type alone, and content equality is
     * decided per type.
     */
    open class HomeDiffUtil(protected val oldItems: ArrayList<HomeAdapterItem>,
                            protected val newItems: ArrayList<HomeAdapterItem>) : DiffUtil.Callback() {

        /**
         * Keys placed in the payload Set and passed to LatestResultViewHolderProvider.update to
         * say which result fields changed.
         */
        companion object {
            const val RESULT_BALLS = "RESULT_BALLS"
            const val RESULT_DRAW_COUNTDOWN = "RESULT_DRAW_COUNTDOWN"
            const val RESULT_JACKPOT = "RESULT_JACKPOT"
            const val RESULT_DATE = "RESULT_DATE"
            const val RESULT_TICKET = "RESULT_TICKET"
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Any two items of the same type are treated as the same item, so two MESSAGE items
            // can be matched to each other and diffed as a content change.
            return oldItems.getOrNull(oldItemPosition)?.type == newItems.getOrNull(newItemPosition)?.type
        }

        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems.getOrNull(oldItemPosition)
            val newItem = newItems.getOrNull(newItemPosition)

            // Two out-of-range positions count as equal, and one missing side counts as different.
            if (oldItem == null && newItem == null) {
                return true
            }

            if (oldItem == null || newItem == null) {
                return false
            }

            return when (oldItem.type) {
                HomeItemType.TICKET_SCANNER -> true
                // Only the message text is compared, so changes to other fields of a message item
                // do not refresh it.
                HomeItemType.MESSAGE -> oldItem.messageItem?.message == newItem.messageItem?.message
                HomeItemType.PLACEHOLDER -> oldItem.placeholderItem == newItem.placeholderItem
                // A matched result card always counts as changed, so every update calls
                // getChangePayload for it.
                HomeItemType.RESULT -> false
                HomeItemType.UPDATE_CHECK -> oldItem.updateCheckItem?.lastUpdatedDate == newItem.updateCheckItem?.lastUpdatedDate
                HomeItemType.BANNER_AD -> oldItem.bannerAdItem?.url == newItem.bannerAdItem?.url
            }
        }

        /**
         * Uses plain indexing, so positions must be in range. This is met when DiffUtil calls it
         * for matched pairs.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val payload = mutableSetOf<String>()
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]

            when (oldItem.type) {
                HomeItemType.RESULT -> {
                    // Each differing field adds one key. If only the balls and jackpot differ, the
                    // payload is {RESULT_BALLS, RESULT_JACKPOT}. If nothing differs, the payload
                    // is an empty set, and the adapter still calls update with it.
                    if (oldItem.resultItem?.balls != newItem.resultItem?.balls) {
                        payload.add(RESULT_BALLS)
                    }

                    if (oldItem.resultItem?.drawCountdown != newItem.resultItem?.drawCountdown) {
                        payload.add(RESULT_DRAW_COUNTDOWN)
                    }

                    if (oldItem.resultItem?.nextJackpot != newItem.resultItem?.nextJackpot) {
                        payload.add(RESULT_JACKPOT)
                    }

                    if (oldItem.resultItem?.resultDate != newItem.resultItem?.resultDate) {
                        payload.add(RESULT_DATE)
                    }

                    if (oldItem.resultItem?.ticket != newItem.resultItem?.ticket) {
                        payload.add(RESULT_TICKET)
                    }

                    return payload
                }
                else -> {
                    // For non-result types the base Callback returns null, so the adapter does a
                    // full rebind.
                    return super.getChangePayload(oldItemPosition, newItemPosition)
                }
            }
        }
    }
}
