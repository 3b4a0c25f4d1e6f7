/*
 * Generates random numbers for lottery balls and animates them on the ball views that are bound at
 * the moment. Each ball draws values without repeats, and each value is paired with that ball's
 * maximum. The values are handed out in order to the tracked view holders, which are added when
 * bound and dropped when recycled. The spinning subject emits true when spins start, and each
 * spin's callback counts down totalSpinning and marks its item as generated.
 */
package uk.co.solrinex.multiapp.ui.numbergenerator

import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import io.reactivex.subjects.PublishSubject

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_result_ball.view.*

import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.db.views.BallWithLottery
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.ui.common.adapters.ResultBallAdapter
import uk.co.solrinex.multiapp.util.inflate

class NumberGeneratorAdapter :
    ResultBallAdapter() {
    /**
     * Order of binding decides which holder receives which generated number.
     */
    private val viewHolders = arrayListOf<NumberGeneratorViewHolder>()

    /**
     * Observers learn when a batch of spins starts and when the last one finishes.
     */
    internal val spinning = PublishSubject.create<Boolean>()

    override fun onViewRecycled(holder: ResultBallViewHolder) {
        super.onViewRecycled(holder)
        viewHolders.remove(holder)
    }

    internal var totalSpinning = 0

    /**
     * Holders of any other subclass are bound but never spun.
     */
    override fun onBindViewHolder(holder: ResultBallViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder as? NumberGeneratorViewHolder)?.let {
            viewHolders.add(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NumberGeneratorViewHolder(parent.inflate(R.layout.item_result_ball, false))

    // Submits list to diff util
    fun update(newItems: List<BallItem.IBallItem>?) {
        Log.d("BallItemUpdate", "count: ${newItems?.size}")
        differ.submitList(newItems)
    }

    /**
     * Returns only the numbers that were handed to a holder, in holder order; with 3 holders and 5
     * drawn numbers, the first 3 come back.
     */
    fun generate(balls: List<BallWithLottery>): List<Int> {
        val generatedResults = arrayListOf<Pair<Int, Int>>()

        // Balls with zero or negative quantity are skipped entirely.
        balls.filter { it.quantity > 0 }.forEach { ball ->
            val quantityToDraw = ball.lottery.ballSets.find { it.id == ball.ballId }?.pickMin ?: ball.quantity

            // Ball 184 draws from a fixed set of values instead of a 1..max range
            val availableSet = (if (ball.ballId == 184) listOf(2, 3, 4, 5, 10) else (1..ball.maxValue)).toMutableSet()

            Log.d(javaClass.simpleName, "generate\t${ball.lottery.localisedName()}(${ball.lottery.id})\tball:${ball.ballId}\tmax:${ball.maxValue}")

            // Values are removed once drawn, so a ball with maxValue 3 asked for 5 draws yields
            // only 3 numbers, because randomOrNull returns null on the empty set.
            repeat(quantityToDraw) {
                availableSet.randomOrNull()?.let { number ->
                    availableSet.remove(number)
                    // The maximum travels with each number so the spin animation knows the ball's
                    // range.
                    generatedResults.add(number to ball.maxValue)
                }
            }
        }

        // This counts the holders that get a number; each spin callback counts it down, and false
        // is emitted when it reaches zero, or at once when no holder spins.
        totalSpinning = minOf(viewHolders.size, generatedResults.size)
        // True is emitted only if at least one holder will spin.
        spinning.onNext(totalSpinning > 0)

        (viewHolders).forEachIndexed { index, viewHolder ->
            generatedResults.getOrNull(index)?.let { generated ->
                viewHolder.spin(generated.first, generated.second)
            }
        }
        return (0 until viewHolders.count()).mapNotNull { generatedResults.getOrNull(it)?.first }
    }

    class NumberGeneratorDiffUtil(private val oldItems: List<BallItem.Generated>, private val newItems: List<BallItem.Generated>) :
        DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        /**
         * Identity and contents use the same equality check, so any changed field makes an item
         * count as new.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems.getOrNull(oldItemPosition) == newItems.getOrNull(newItemPosition)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems.getOrNull(oldItemPosition) == newItems.getOrNull(newItemPosition)
        }
    }

    inner class NumberGeneratorViewHolder(override val containerView: View) :
        ResultBallViewHolder(containerView), LayoutContainer {
        override fun bind(model: BallItem.IBallItem) {
            super.bind(model)
            // Throws ClassCastException if a model other than BallItem.Generated is bound.
            if (!(model as BallItem.Generated).generated) {
                containerView.resultBall.setFirstTimeGen()
            }
        }

        fun spin(finalNumber: Int, maxNumber: Int) {
            containerView.apply {
                resultBall.spin(finalNumber, maxNumber) {
                    // Runs when this ball's animation ends.
                    totalSpinning--
                    if (totalSpinning <= 0)
                        spinning.onNext(false)
                    (model as BallItem.Generated).apply {
                        // Marking the model as generated stops a later bind from calling
                        // setFirstTimeGen again.
                        generated = true
                        value = finalNumber.toString()
                    }
                }
            }
        }
    }
}
