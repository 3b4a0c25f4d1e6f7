/*
 * Shows a lottery's results as a carousel of date tiles, where the selected tile has an untinted
 * calendar and the others are greyed. onBindViewHolder records each bound holder by its position.
 * selectAt uses that map to grey every recorded tile and then activate the one at the given
 * position. toggle also writes the active flag back into the model, so a later bind draws the same
 * state.
 */
package uk.co.solrinex.multiapp.ui.checker.main

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_result_carousel.view.*

import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.ResultCarouselItem
import uk.co.solrinex.multiapp.ui.home.viewholders.ViewHolderProvider
import uk.co.solrinex.multiapp.util.format
import uk.co.solrinex.multiapp.util.inflate

class ResultCarouselAdapter(private val items: List<ResultCarouselItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by adapter position, and the last holder bound there wins. A recycled holder is stored
     * under the position it was last bound to only.
     */
    val storedHolders = hashMapOf<Int, ResultCarouselViewHolderProvider>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ResultCarouselViewHolderProvider {
        return ResultCarouselViewHolderProvider(
            parent.inflate(R.layout.item_result_carousel, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ResultCarouselViewHolderProvider).also {
            // Drops the holder's entry at its previous position before storing the new one, so one
            // holder is never under two keys. Example: a holder moved from position 0 to 5 leaves
            // only key 5.
            storedHolders.values.remove(it)
            storedHolders[position] = it
            it.bind(items[position])
        }
    }

    /**
     * A position with no stored holder leaves every tile inactive, and only the models of stored
     * holders change.
     */
    fun selectAt(position: Int) {
        storedHolders.values.forEach { it.toggle(false) }
        storedHolders[position]?.toggle(true)
    }

    inner class ResultCarouselViewHolderProvider(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer,
        ViewHolderProvider<ResultCarouselItem> {

        /**
         * Set by bind, which onBindViewHolder calls right after storing the holder, so toggle
         * through storedHolders finds it set.
         */
        lateinit var model: ResultCarouselItem

        override fun bind(model: ResultCarouselItem) {
            this.model = model

            containerView.calendar.setImageResource(model.calendarIconId)
            containerView.day.text = model.result.resultDate?.format("EEE")

            // The draw number replaces the time only when the lottery asks for it and a number
            // exists; otherwise the time is shown if enabled, else day and month on separate
            // lines. Example: showDrawInsteadOfTime with a null drawNumber falls through to the
            // next case.
            if (model.lottery.showDrawInsteadOfTime && model.result.drawNumber != null) {
                containerView.date.text = model.result.resultDate?.format("dd MMM")
                containerView.month.text = model.result.drawNumber.toString()
            } else if (model.lottery.showTimeForResults) {
                containerView.date.text = model.result.resultDate?.format("dd MMM")
                containerView.month.text = model.result.resultDate?.format("h:mm a")
            } else {
                containerView.date.text = model.result.resultDate?.format("dd")
                containerView.month.text = model.result.resultDate?.format("MMM")
            }

            // An active item is shown without a tint, and an inactive one takes the grey tint from
            // toggle.
            if (model.active) {
                containerView.calendar.imageTintList = null
            } else {
                toggle(false)
            }
        }

        /**
         * Stores the state in the model as well as in the tint, so a rebind of the same item shows
         * it again.
         */
        fun toggle(active: Boolean) {
            model.active = active
            if (model.active) {
                containerView.calendar.imageTintList = null
            } else {
                containerView.calendar.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            containerView.context,
                            R.color.colourDarkerGray
                        )
                    )
            }
        }
    }

}
