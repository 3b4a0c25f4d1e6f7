/*
 * Binds a latest-result row in the home list: the lottery logo, result date, drawn balls, an
 * optional draw countdown, a draw number and the history and detail buttons. Both bind and update
 * store the model in resultModel and then redraw every view from it, so a recycled holder keeps
 * nothing from its previous item. The ball list starts with the flexbox layout set up in init. A
 * fixed set of lottery ids swaps in a vertical linear layout with its own adapter, and every other
 * lottery gets the flexbox manager back. Button taps go to the HomeFragment listener with the
 * model and a click target.
 */
package uk.co.solrinex.multiapp.ui.home.viewholders

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import kotlinx.android.extensions.LayoutContainer
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.items.HomeAdapterItem
import uk.co.solrinex.multiapp.ui.common.adapters.DailyDerbyBallAdapter
import uk.co.solrinex.multiapp.ui.common.adapters.ResultBallAdapter
import uk.co.solrinex.multiapp.ui.common.adapters.ResultRowAdapter
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.ui.common.widgets.DrawCountdown
import uk.co.solrinex.multiapp.ui.common.widgets.RoundedButton
import uk.co.solrinex.multiapp.ui.home.HomeFragment
import uk.co.solrinex.multiapp.util.getRowItems
import uk.co.solrinex.multiapp.util.visibleIf

class LatestResultViewHolderProvider(override val containerView: View,
                                     private val listener: HomeFragment.OnItemClickListener
) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer,
    ViewHolderProvider<HomeAdapterItem.LatestResultItem> {

    var mAdapter: ResultBallAdapter? = null
    /**
     * The latest model passed to bind or update; updateViewToMatchThisModel reads only this field
     * and does nothing while it is null.
     */
    var resultModel: HomeAdapterItem.LatestResultItem? = null
    /**
     * Kept as a field so the else branch in updateViewToMatchThisModel can reattach this same
     * configured manager after a row-based lottery has replaced it.
     */
    private val flexboxLayoutManager = FlexboxLayoutManager(containerView.context)

    init {

        val layoutManager = flexboxLayoutManager
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        layoutManager.alignItems = AlignItems.CENTER
        layoutManager.flexWrap = FlexWrap.WRAP
        containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).layoutManager = layoutManager
        containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).invalidateItemDecorations()
        // Init runs once per holder, so this decoration (3 top, 3 right, 10 bottom) is added once
        // and does not pile up across binds.
        containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).addItemDecoration(MarginItemDecoration(top = 3, right = 3, bottom = 10))
        // With no item animator, the balls resubmitted on each rebind are not animated.
        containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).itemAnimator = null

    }


    override fun bind(model: HomeAdapterItem.LatestResultItem) {
        resultModel = model
        updateViewToMatchThisModel()
    }

    private fun updateViewToMatchThisModel() {
        resultModel?.let { itemModel ->

            containerView.findViewById<ImageView>(R.id.logo).setImageResource(itemModel.lottery.getLogo())
            containerView.findViewById<TextView>(R.id.resultDate).text = itemModel.resultDate

            // Get the adapter to show the main balls
            mAdapter = ResultBallAdapter()
            // Balls come from the model in set order; lotteries that reach the else branch below
            // show this adapter.
            mAdapter?.differ?.submitList(itemModel.ballsInSetOrder())
            containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).adapter = mAdapter

            // Arrange for row-based games
            var mParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // Each of these ids gets a full-width vertical list that replaces the flexbox layout
            // and the adapter set above.
            if (itemModel.lottery.id in listOf(507L, 682L, 512L, 539L, 568L, 651L, 711L)) {
                mParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // The true argument is reverseLayout, so the first item is placed at the bottom of
                // the list and later items stack above it.
                containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).layoutManager =
                    LinearLayoutManager(containerView.context, RecyclerView.VERTICAL, true)
                containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).adapter =
                    DailyDerbyBallAdapter(
                        itemModel.ballsInSetOrder()
                    )

                Log.d("LatestResult", "Has Daily Derby Adapter")
            } else if (itemModel.lottery.id == 623L) {
                // Id 623 groups the balls into rows with getRowItems for its lottery and lists
                // those rows top to bottom at full width.
                containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).adapter =
                    ResultRowAdapter(
                        itemModel.ballsInSetOrder().getRowItems(itemModel.lottery)
                    )
                mParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).layoutManager =
                    LinearLayoutManager(containerView.context, RecyclerView.VERTICAL, false)
            } else {
                // a holder that showed one of the lotteries above gets its flexbox layout back
                containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).layoutManager = flexboxLayoutManager
            }

            // set the new Params for the recycler view
            containerView.findViewById<RecyclerView>(R.id.resultBallRecycler).layoutParams = mParams

            // The countdown is made visible and initialised again on every bind while showBanner
            // is set; otherwise it is GONE and takes no space.
            if (itemModel.lottery.showBanner) {

                // initialise the draw countdown with information from the lottery
                containerView.findViewById<DrawCountdown>(R.id.drawCountdown).visibility = View.VISIBLE
                containerView.findViewById<DrawCountdown>(R.id.drawCountdown)
                    .initialise(
                            itemModel.lottery,
                            itemModel.drawCountdown,
                            itemModel.nextJackpot
                    )
                containerView.findViewById<DrawCountdown>(R.id.drawCountdown).bindActionButton(
                    itemModel.ticket, false
                )
            } else {
                containerView.findViewById<DrawCountdown>(R.id.drawCountdown).visibility = View.GONE
            }

            // configure the buttons
            containerView.findViewById<RoundedButton>(R.id.drawHistory).setOnClickListener{
                // Each bind sets a new listener that captures this itemModel, so a recycled holder
                // reports the item it now shows.
                listener.onItemClick(itemModel, HomeFragment.ItemClickTarget.HISTORY)
            }

            containerView.findViewById<TextView>(R.id.drawNumberView).visibleIf(itemModel.lottery.showDrawInsteadOfTime)
            val drawNumber = "Draw Number: ${itemModel.result.drawNumber}"
            // The text is set on every bind even while visibleIf hides the view; a drawNumber of
            // 1234 gives "Draw Number: 1234".
            containerView.findViewById<TextView>(R.id.drawNumberView).text = drawNumber

            // initiate the detail button if one needs to be shown (otherwise it is made invisible)
            if (itemModel.lottery.showDetails){
                containerView.findViewById<RoundedButton>(R.id.drawDetail).visibility = View.VISIBLE
                containerView.findViewById<RoundedButton>(R.id.drawDetail).setOnClickListener{
                    listener.onItemClick(itemModel, HomeFragment.ItemClickTarget.DETAIL)
                }
            } else {
                // INVISIBLE keeps the button's space so the row layout does not shift, and the
                // empty listener replaces one left by an earlier item that had details.
                containerView.findViewById<RoundedButton>(R.id.drawDetail).visibility = View.INVISIBLE
                containerView.findViewById<RoundedButton>(R.id.drawDetail).setOnClickListener{}

            }
        }
    }

    /**
     * Redraws the whole row the same way bind does; the payloads set is not read.
     */
    fun update(model: HomeAdapterItem.LatestResultItem, payloads: Set<String>) {
        resultModel = model
        updateViewToMatchThisModel()
    }

}
