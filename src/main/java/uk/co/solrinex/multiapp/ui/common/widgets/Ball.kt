/*
 * A ball-shaped widget built on a RelativeLayout: a rounded GradientDrawable background, a
 * full-size tinted image layer, a centred number label and a small check mark in the bottom end
 * corner. The init block reads the styled attributes once, builds the background and the three
 * children, then recycles the attribute array. Later calls change that same background drawable
 * and those children rather than making new ones. spin replays a short two-step label animation a
 * random number of times, shows random numbers along the way, then shows the final number and
 * calls back. The public colour methods choose colours from a Lottery, and both pass them to one
 * private setColours.
 */
package uk.co.solrinex.multiapp.ui.common.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.toDp
import uk.co.solrinex.multiapp.util.toPx
import uk.co.solrinex.multiapp.util.visibleIf

class Ball @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val tag = "Ball"
    /**
     * The three child views are created in init and kept here, so attachSubviews and
     * detachSubviews can move the same instances in and out of a parent.
     */
    private lateinit var bgShape: ImageView
    private lateinit var textView: TextView
    private lateinit var checked: ImageView

    /**
     * The label set in init from ballText doesn't go through this setter, so value stays empty
     * until it is assigned.
     */
    var value = ""
        set(value) {
            field = value
            textView.text = value
        }

    /**
     * The default false doesn't run the setter; the first real call is the assignment at the end
     * of init, once checked exists.
     */
    var isChecked: Boolean = false
        set(value) {
            field = value
            checked.visibility = value.let { if (it) View.VISIBLE else View.GONE }
        }

    /**
     * Set true when spin starts and false just before onFinish is called.
     */
    private var spinning = false


    init {

        val a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.Ball, 0, 0)

        try {

            val bg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(a.getColor(R.styleable.Ball_ballColour, ContextCompat.getColor(context, R.color.colourWhite)))
                // getDimension returns pixels, so without ballStrokeWidth the stroke is 2 px, and
                // fractions are truncated by toInt.
                setStroke(a.getDimension(R.styleable.Ball_ballStrokeWidth, 2.0f).toInt(), a.getColor(R.styleable.Ball_ballStrokeColour, ContextCompat.getColor(context, R.color.colourBlack)))
                cornerRadius = 20F.toPx()
            }

            // The private setColours casts background to GradientDrawable, so giving this view any
            // other background would make that cast throw.
            background = bg

            // Stays visible until setColours runs, which hides it unless a ball image is given.
            bgShape = ImageView(context).apply {
                visibility = View.VISIBLE
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                    addRule(CENTER_IN_PARENT)
                }
                setImageResource(R.drawable.shape_triangle)
                imageTintList = ColorStateList.valueOf(a.getColor(R.styleable.Ball_ballColour, ContextCompat.getColor(context, R.color.colourWhite)))


            }
            addView(bgShape)

            textView = TextView(context).apply {
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    addRule(CENTER_IN_PARENT)
                }
                text = a.getString(R.styleable.Ball_ballText)
                textSize = 20F
                setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)

            }
            addView(textView)

            checked = ImageView(context).apply {
                visibility = View.GONE
                layoutParams = LayoutParams(12.toPx(), 12.toPx()).apply {
                    addRule(ALIGN_PARENT_END)
                    addRule(ALIGN_PARENT_BOTTOM)
                }
            }
            addView(checked)

            // Must come after checked is created, because the setter changes its visibility.
            isChecked = a.getBoolean(R.styleable.Ball_ballSelected, false)
        } finally {
            a.recycle()
        }

    }

    /**
     * Only views without a parent are added, so calling this twice doesn't throw for a child that
     * already has a parent. The list order keeps the image below the label and the check mark on
     * top.
     */
    fun attachSubviews() {
        for (view in listOf(bgShape,textView,checked)) {

            if (view.parent == null) {
                addView(view)
            }
        }
    }

    fun detachSubviews() {
        for (view in listOf(bgShape,textView,checked)) {
            (view.parent as? ViewGroup)?.removeView(view)
        }
    }

    /**
     * Needs layoutParams to be set already, for example after the view is added to a parent. At 40
     * dp or more the check mark grows to 20 units; below that the label drops to 16 sp. The large
     * branch does not reset the label size.
     */
    fun setSize(size: Int) {
        val params = this.layoutParams
        params.width = size
        params.height = size
        this.layoutParams = params

        if(size.toDp() >= 40) {
            checked.layoutParams = checked.layoutParams.apply {
                width = 20.toPx()
                height = 20.toPx()
            }
        } else {
            textView.textSize = 16F
        }
    }

    fun spin(finalNumber: Int, maxNumber: Int, onFinish: () -> Unit) {
        spinning = true
        textView.textSize = 18F
        val animatorSet = AnimatorSet()

        val moveDistance = 35.toPx().toFloat()

        // Moves the label down from its current offset in 26 ms and shows a random number from 1
        // to maxNumber on each frame. If maxNumber is below 1 the range is empty and random()
        // throws.
        val anim1 = ObjectAnimator.ofFloat(textView, "translationY", moveDistance).apply {
            interpolator = AccelerateInterpolator()
            duration = 26
            addUpdateListener {
                textView.text = (1..maxNumber).random().toString()
            }
        }
        // Starts the label above the centre and drops it back to 0, so each pass reads as a number
        // rolling through.
        val anim2 = ObjectAnimator.ofFloat(textView, "translationY", -moveDistance, 0F).apply {
            interpolator = AccelerateInterpolator()
            duration = 25
            addUpdateListener {
                textView.text = (1..maxNumber).random().toString()
            }
        }

        var count = 0

        // Number of loops so that the whole spin lasts up to about three seconds
        val randomLoops = (2L..3000L / (25L * 2)).random().toInt()

        Log.i(tag, "Playing spinning animation with $randomLoops loops")

        animatorSet.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                Log.d("Spin", "Repeat")
            }

            override fun onAnimationEnd(animation: Animator) {
                Log.d("Spin", "End")
                // The set is restarted from its own end callback, so it plays randomLoops + 1
                // times. With randomLoops = 2: the first end gives count 1 and a replay; the
                // second end gives count 2, which switches anim2 to a 750 ms bounce and replays;
                // the third end finishes.
                if (count < randomLoops) {
                    Log.d("Spin","$count, $randomLoops")
                    count++
                    if (count == randomLoops) {
                        anim2.duration = 750L
                        anim2.interpolator = BounceInterpolator()
                    }
                    animation.start()
                } else {
                    Log.i(tag, "Spinning animation ended. Completed $randomLoops loops.")
                    // Puts back the 20 sp size that init uses. This also replaces the 16 sp that
                    // setSize sets for small balls.
                    textView.textSize=20F
                    textView.text = finalNumber.toString()

                    spinning = false
                    onFinish()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                Log.d("Spin", "Cancel")
            }

            override fun onAnimationStart(animation: Animator) {
                Log.d("Spin", "Start")
            }


        })

        // anim1 always plays first, then anim2, and each restart plays that same order.
        animatorSet.play(anim2).after(anim1)

        animatorSet.start()
    }

    fun setColours(lottery: Lottery, ballID: Int, value: String)  {
        if (lottery.isRoulette) {
            // Throws NumberFormatException for text that isn't an integer, such as the "?" written
            // by setFirstTimeGen.
            val number = value.toInt()
            val redNumbers = listOf(1,3,5,7,9,12,14,16,18,19,21,23,25,27,30,32,34,36)

            // For example, 7 is in the list and gets red ball and stroke colours; 0 and 2 get
            // black.
            if (redNumbers.contains(number)) {
                setColours(R.color.colourWhite, R.color.colourRed, R.color.colourRed, 3)
            } else {
                setColours(R.color.colourWhite, R.color.black, R.color.black, 3)
            }
        } else {
            // Uses the first ball set whose id matches. If none matches, the ball falls back to
            // black text on white with the lottery's result stroke width.
            val ballSet = lottery.ballSets.firstOrNull { it.id == ballID }
            ballSet?.let { ballSet ->
                setColours(ballSet.textColour, ballSet.colour, ballSet.getStrokeColour(), ballSet.strokeWidth, ballSet.image)
            } ?: run {
                setColours(R.color.black, R.color.white, R.color.black, lottery.resultBallStrokeWidth)
            }
        }
    }

    fun setAsDisabledColours(lottery: Lottery, ballID: Int) {
        val ballSet = lottery.ballSets.firstOrNull { it.id == ballID }

        // A missing ball set counts as not bonus, because null != true. So ballID 2 with no
        // matching set is special, and ballID 1 is never special.
        val isSpecialBall = (ballID != 1 && ballSet?.isBonus != true)
        val image = ballSet?.image
        if(isSpecialBall) {
            setColours(R.color.colourBlack,lottery.resultBallDisabledSpecialColour,lottery.resultBallDisabledSpecialStrokeColour,lottery.resultBallStrokeWidth, image)
        } else {
            setColours(R.color.colourWhite,lottery.resultBallDisabledColour,lottery.resultBallDisabledColour,lottery.resultBallStrokeWidth, image)
        }
    }

    fun setFirstTimeGen() {
        // Writes the label directly, so value keeps its previous content.
        textView.text = "?"
    }

    private fun setColours(@ColorRes textColour: Int, @ColorRes ballColour: Int, @ColorRes strokeColour: Int, strokeWidth: Int, @DrawableRes image: Int? = null) {
        textView.setTextColor(ContextCompat.getColor(context, textColour))
        bgShape.visibleIf(image != null)

        (background as GradientDrawable).apply {
            // With an image, both fill and stroke are white and ballColour only tints the image;
            // strokeColour is not used on this path.
            if (image != null) {
                setStroke(strokeWidth, ContextCompat.getColor(context, R.color.white))
                setColor(ContextCompat.getColor(context, R.color.white))
                bgShape.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, ballColour))
                bgShape.setImageResource(image)
            } else {
                setStroke(strokeWidth, ContextCompat.getColor(context, strokeColour))

                setColor(ContextCompat.getColor(context, ballColour))
            }
        }

    }
}
