/*
 * Shows one card per raffle lottery passed in and works out that raffle's drawn values from the
 * shared result list at bind time. Prizes arrive later through the prizes LiveData. The adapter
 * observes it with the given owner and answers each change with a full rebind.
 */
package uk.co.solrinex.multiapp.ui.draw.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.entities.ResultRaffleEntity
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.formatPrize
import uk.co.solrinex.multiapp.util.inflate
import uk.co.solrinex.multiapp.util.visibleIf

/**
 * One card per raffle drawn with the result: its name, its drawn codes and, for the raffle whose
 * prizes were loaded (the first raffle result's), its prize table.
 */
class RaffleAdapter(
    private val raffles: List<Lottery>,
    private val results: List<ResultRaffleEntity>,
    owner: LifecycleOwner
) : RecyclerView.Adapter<RaffleAdapter.RaffleViewHolder>() {

    /**
     * Set from outside; a null or empty value hides every prize table.
     */
    val prizes: MutableLiveData<List<PrizeItem>?> = MutableLiveData()

    init {
        // The observer lives for the owner's lifecycle; each new value rebinds all cards, because
        // which card shows prizes is decided in onBindViewHolder.
        prizes.observe(owner) { notifyDataSetChanged() }
    }

    override fun getItemCount() = raffles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RaffleViewHolder(parent.inflate(R.layout.item_raffle, false))

    override fun onBindViewHolder(holder: RaffleViewHolder, position: Int) {
        val raffle = raffles[position]
        holder.containerView.findViewById<TextView>(R.id.raffleName).text = raffle.localisedName()
        holder.containerView.findViewById<TextView>(R.id.raffleValues).text =
            results.filter { it.lotteryId == raffle.id }.mapNotNull { it.value }.joinToString(", ")
        // Only the raffle of the first result in the list gets prizes; an empty result list gives
        // none anywhere.
        val rafflePrizes = if (results.firstOrNull()?.lotteryId == raffle.id) prizes.value.orEmpty() else emptyList()
        holder.containerView.findViewById<TextView>(R.id.rafflePrizes).apply {
            visibleIf(rafflePrizes.isNotEmpty())
            text = rafflePrizes.joinToString("\n") { "${it.name}: ${it.amount.formatPrize(it.currency, false)}" }
        }
    }

    class RaffleViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
