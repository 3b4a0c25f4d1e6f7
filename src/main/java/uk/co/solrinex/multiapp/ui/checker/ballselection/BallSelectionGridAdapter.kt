/*
 * Shows one row per ball set of a lottery checker. Each row has a title, an optional switch and a
 * nested seven-column grid of balls run by BallSelectionAdapter. Rows are bound by position from
 * config.ballItems. bind sets the title, wires the switch, marks balls from an edited ticket as
 * selected or disabled, and then installs a fresh inner adapter through setAdapter. Switch changes
 * go to the listener with the row position before the grid is rebuilt, and the shared recyclerView
 * field ends up on whichever inner grid setAdapter ran for last.
 */
package uk.co.solrinex.multiapp.ui.checker.ballselection

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_ball_selection_grid.view.*

import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.views.BallWithLottery
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.common.decorators.MarginItemDecoration
import uk.co.solrinex.multiapp.ui.home.viewholders.ViewHolderProvider
import uk.co.solrinex.multiapp.util.LotteryID
import uk.co.solrinex.multiapp.util.inflate

/**
 * When editTicket is non-null, bind pre-selects the ticket's balls and disables the others. When
 * it is null, balls keep the state they arrive with in config.
 */
class BallSelectionGridAdapter(
    val config: BallSelectionViewModel.SelectionConfig,
    private val listener: BallSelectionFragment.OnDisabilityStateChange,
    private val selectionLimit: Int,
    private val selectionMinimum: Int,
    val context: Context,
    val activity: Activity,
    val editTicket: UserTicketItem.Checker? = null,
) : RecyclerView.Adapter<BallSelectionGridAdapter.BallSelectionGridViewHolder>() {

    private fun updateSaveFunctionality(saveable: Boolean, selectedLottery: Lottery) {
    }

    private fun checkIfLimitReached(selectedLottery: Lottery) {
    }

    enum class SelectionType { MAIN, SPECIAL }

    /**
     * The row view is inflated without attaching it to the parent, because RecyclerView attaches
     * it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BallSelectionGridViewHolder {
        return BallSelectionGridViewHolder(parent.inflate(R.layout.item_ball_selection_grid, false))
    }

    /**
     * Reassigned on every setAdapter call, so it holds the inner grid of the most recently bound
     * or toggled row. Being lateinit, reading it before any bind throws.
     */
    lateinit var recyclerView: RecyclerView
    override fun onBindViewHolder(holder: BallSelectionGridViewHolder, position: Int) {
        holder.bind(config.ballItems[position])
    }

    /**
     * One row per BallWithLottery entry, so an empty ballItems list shows nothing.
     */
    override fun getItemCount() = config.ballItems.size

    inner class BallSelectionGridViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer,
        ViewHolderProvider<BallWithLottery> {
        /**
         * Set first thing in bind. hasMultiplierSelected and setAdapter read it, so they must only
         * run after bind.
         */
        private lateinit var model: BallWithLottery

        override fun bind(model: BallWithLottery) {
            this.model = model
            containerView.selectTitle.text = model.name
            val userBalls = model.userTicketBallItems
            // The row this holder showed before keeps no listener, so setting the switch for this
            // row reports no change.
            containerView.optionalBallSwitch.setOnCheckedChangeListener(null)

            // Hotpicks rows get just the select-up-to title. No switch listener is attached and
            // isChecked is not set here.
            if (!model.lottery.isHotpicks) {
                val currentBallSet = model.lottery.ballSets.firstOrNull { it.id == model.ballId }
                // The ball set's own pickMin wins over the lottery's. Only when both are null does
                // the title switch to the special-balls wording.
                val pickMin = currentBallSet?.pickMin ?: model.lottery.pickMin

                containerView.selectTitle.text = if (pickMin != null) {
                    context.getString(R.string.select_up_to, model.name, model.quantity)
                } else {
                    context.getString(R.string.screens_ballSelection_selectSpecialBalls, model.name, model.quantity)
                }

                // Multiplier rows show only the name and hide the grid, which other rows show. The
                // switch shows whether the edited ticket already has a ball in this set.
                if(model.isMultiplier) {
                    containerView.selectTitle.text = model.name
                    containerView.optionalBallSwitch.isChecked = hasMultiplierSelected()
                    containerView.mainBallRecycler.visibility = View.GONE
                } else {
                    containerView.optionalBallSwitch.isChecked = !model.isOptional
                    containerView.mainBallRecycler.visibility = View.VISIBLE
                }

                // The listener is told first, then the grid is rebuilt. Multiplier rows select and
                // lock every ball when switched on and clear them when off. Other rows clear their
                // balls when off and recheck the limit when on.
                containerView.optionalBallSwitch.setOnCheckedChangeListener { _, isChecked ->
                    listener.onChange(
                        isChecked,
                        adapterPosition,
                        doScroll = false
                    )
                    // setAdapter swaps in a new BallSelectionAdapter, so the casts below act on
                    // the adapter installed by this call, not the one shown before.
                    setAdapter(containerView.optionalBallSwitch.isChecked, userBalls)

                    if(model.isMultiplier) {
                        if(!isChecked) {
                            (containerView.mainBallRecycler.adapter as BallSelectionAdapter ).items.forEach {
                                it.isSelected = false
                                it.isDisabled = false
                            }
                            Log.d("ShouldEnable", "False ${userBalls.size}")
                        } else {
                            Log.d("ShouldEnable", "True ${userBalls.size}")

                            (containerView.mainBallRecycler.adapter as BallSelectionAdapter ).items.forEach {
                                it.isSelected = true
                                it.isDisabled = true
                            }
                        }
                    } else if (!isChecked) {
                        (containerView.mainBallRecycler.adapter as BallSelectionAdapter ).items.forEach {
                            it.isSelected = false
                            it.isDisabled = false
                        }
                    } else {
                        (containerView.mainBallRecycler.adapter as BallSelectionAdapter ).checkIfLimitReached(
                            model.lottery
                        )
                    }
                }
            } else {
                //is hotpicks
                containerView.selectTitle.text =
                    context.getString(R.string.select_up_to, model.name, model.quantity)
            }

            // Edit mode, one ball at a time. A ball whose value and ballId match a ticket ball is
            // selected. An unmatched hotpicks ball is disabled only once the ticket is full, for
            // example quantity 5 and five ticket balls. For JerseyCash5, a value match under the
            // listed ball id also selects. Every other unmatched ball is disabled.
            editTicket?.let { ticket ->
                userBalls.forEach { userBall ->
                    for (ball in ticket.balls) {
                        if (ball.value == userBall.value && ball.ballId == userBall.ballId) {
                            userBall.isSelected = true
                            // Acts as continue: moves on to the next userBall without reaching the
                            // disabling branches.
                            return@forEach
                        }
                    }

                    if (model.lottery.isHotpicks) {
                        if (ticket.balls.size == model.quantity) {
                            userBall.isDisabled = true
                        }
                        return@forEach
                    } else if (ticket.lotteryId == LotteryID.JerseyCash5.rawValue) {
                        for (ball in ticket.balls) {
                            if (ball.value == userBall.value && ball.ballId in intArrayOf(260)) {
                                userBall.isSelected = true
                                return@forEach
                            }
                        }
                        userBall.isDisabled = true
                    } else {
                        userBall.isDisabled = true
                    }
                }

                // On non-hotpicks rows this runs after the switch listener is attached, so a
                // change in state here calls listener.onChange and rebuilds the grid.
                if(model.isOptional) {
                    containerView.optionalBallSwitch.isChecked = ticket.balls.any { it.ballId == model.ballId }
                }
            }

            // Optional rows fill the grid only when the switch is on and otherwise show an empty
            // grid. Required rows always get the full list. For California the switch and title
            // are hidden, but the grid still follows the switch state.
            if (model.isOptional) {
                containerView.optionalBallSwitch.visibility = View.VISIBLE
                setAdapter(containerView.optionalBallSwitch.isChecked, userBalls)
                if (AppPreferences.selectedCountry == Country.California) {
                    containerView.optionalBallSwitch.visibility = View.GONE
                    containerView.selectTitle.visibility = View.GONE
                }
            } else {
                containerView.optionalBallSwitch.visibility = View.GONE
                setAdapter(true, userBalls)
            }

            val display = Point()
            activity.windowManager.defaultDisplay.getSize(display)

            with(containerView.mainBallRecycler) {
                // Seven balls per grid row, spaced by one decoration however often the holder is
                // bound.
                layoutManager = GridLayoutManager(
                    context,
                    7
                )
                // Without this check, each rebind would stack another margin decoration and widen
                // the spacing.
                if (itemDecorationCount == 0) addItemDecoration(
                    MarginItemDecoration(
                        10,
                        5,
                        0,
                        10,
                        true
                    )
                )
            }
        }

        /**
         * True only when editing a ticket that has at least one ball with this row's ballId. With
         * no ticket it is always false.
         */
        fun hasMultiplierSelected(): Boolean {
            //check if a ball selected ID matches the model ID
            editTicket?.let {
                val mySelected = it.balls.filter { it.ballId == model.ballId }
                if (mySelected.isNotEmpty()) {
                    return true
                } else {
                    return false
                }
            } ?: run {
                //The user doesnt have this ticket yet
                return false
            }
        }

        /**
         * Builds a new inner adapter on every call instead of updating the old one. When on is
         * false it gets an empty list, so the grid shows no balls. It is also given quantity, -1
         * as its fourth argument and this row's adapterPosition.
         */
        fun setAdapter(on: Boolean, ballList: List<BallItem.UserTicket>) {
            containerView.mainBallRecycler.adapter = BallSelectionAdapter(
                if (on) ballList else emptyList(),
                listener,
                model.quantity,
                -1,
                adapterPosition,
            )

            // Every row writes the same outer field, so only the latest call's grid is kept.
            this@BallSelectionGridAdapter.recyclerView = containerView.mainBallRecycler
        }
    }
}
