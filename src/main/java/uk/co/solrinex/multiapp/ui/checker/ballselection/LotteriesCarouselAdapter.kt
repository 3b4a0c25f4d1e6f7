/*
 * Binds each row straight from items by position; since there is no update method, a changed list
 * needs a new adapter or a notify call.
 */
package uk.co.solrinex.multiapp.ui.checker.ballselection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.LotteryCarouselItem
import uk.co.solrinex.multiapp.util.inflate

/**
 * The lotteries of a carousel, each shown by its logo and name.
 */
class LotteriesCarouselAdapter(private val items: List<LotteryCarouselItem>) :
    RecyclerView.Adapter<LotteriesCarouselAdapter.LotteryCarouselViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LotteryCarouselViewHolder(parent.inflate(R.layout.item_lottery_carousel, false))

    override fun onBindViewHolder(holder: LotteryCarouselViewHolder, position: Int) {
        val lottery = items[position].lottery
        // setImageResource takes a drawable resource id, which lottery.getLogo() has to return.
        holder.logo.setImageResource(lottery.getLogo())
        holder.name.text = lottery.localisedName()
    }

    override fun getItemCount() = items.size

    /**
     * The holder looks the two views up once, so binding does no findViewById.
     */
    class LotteryCarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.lotteryLogo)
        val name: TextView = view.findViewById(R.id.lotteryName)
    }
}
