package uk.co.solrinex.multiapp.util

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
import androidx.annotation.LayoutRes
import com.google.android.material.textfield.TextInputLayout
import uk.co.solrinex.R

/** Fades the view out, invokes onAnimationEnd, then fades the view back in. */
fun View.startFadeAnimation(
    animationDuration: Long,
    onAnimationEnd: () -> Unit
) {
    val fadeIn = AlphaAnimation(0f, 1f)
    fadeIn.duration = animationDuration

    val fadeOut = AlphaAnimation(1f, 0f)
    fadeOut.duration = animationDuration

    fadeOut.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            // This runs while the view is fully transparent, so content changed here is swapped
            // unseen before it fades back in.
            onAnimationEnd()
            startAnimation(fadeIn)
        }
    })

    startAnimation(fadeOut)
}

/** Fades out the view over a duration defined in milliseconds, after an optional
 * delay (also in milliseconds). */
fun View.fadeOut(animationDuration: Long, delay: Long) {
    val fadeOut = AlphaAnimation(1f, 0f)
    fadeOut.duration = animationDuration
    fadeOut.startOffset = delay

    fadeOut.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
            // The view is made visible first so that a GONE or INVISIBLE view actually shows while
            // fading.
            visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            // The animation does not keep the zero alpha afterwards, so without GONE the view
            // would snap back opaque. GONE also frees its layout space.
            visibility = View.GONE
        }
    })
    startAnimation(fadeOut)
}

/** Fades in the view over a duration defined in milliseconds. */
fun View.fadeIn(animationDuration: Long) {
    val fadeIn = AlphaAnimation(0F, 1F)
    fadeIn.duration = animationDuration
    fadeIn.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
            // Without this a hidden view would animate but stay unseen.
            visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
        }

    })
    startAnimation(fadeIn)
}

/** Displays view if passed List parameter is empty. */
fun View.displayIfEmpty(list: List<*>) {
    // GONE rather than INVISIBLE, so the hidden view takes no layout space.
    visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
}

/** Displays view if passed List parameter is not empty. */
fun View.displayIfNotEmpty(list: List<*>) {
    visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
}

/** Sets view to return View.VISIBLE. */
fun View.makeVisible() {
    visibility = View.VISIBLE
}

/** Sets view to return View.INVISIBLE. */
fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/** Sets view to return View.GONE. */
fun View.makeGone() {
    visibility = View.GONE
}

/** Sets the View to be VISIBLE or GONE based on the provided boolean. */
fun View.visibleIf(boolean: Boolean) {
    visibility = if (boolean) View.VISIBLE else View.GONE
}

/** Returns true if view visibility is set to View.VISIBLE. */
@Suppress("unused")
fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

/** Inflates the view contained in the xml file with the passed id and returns
 * the inflated view item.
 * */
fun ViewGroup.inflate(
    @LayoutRes layoutRes:
    Int, attachToRoot: Boolean = false
): View {
    // With attachToRoot true, LayoutInflater returns this group rather than the inflated child.
    // The default false returns the child, sized with this group's layout params but not added.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/** Converts a non-scaled pixel value to a value that will render the intended
 * number of pixels on screen regardless of device make, model or resolution.*/
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Converts a pixel value to the corresponding density-independent value
 * using the system display density.*/
fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

/** Show a dialog used to prompt the user to input a text label for a manually or
 * computer generated ticket. */
fun showSaveGeneratedTicketDialog(context: Context, onSave: (String?) -> Unit) {
    val ticketNameEditText = EditText(context)
    val ticketNameInputLayout = TextInputLayout(context)
    ticketNameInputLayout.hint = context.resources.getString(R.string.screens_ballSelection_labelTicketPlaceholder)
    // toPx truncates, so at density 2.75 the padding is 52 px rather than 52.25.
    ticketNameInputLayout.setPadding(19.toPx(), 0, 19.toPx(), 0)
    ticketNameInputLayout.addView(ticketNameEditText)

    // onSave runs only from the OK button; cancelling or dismissing the dialog skips it.
    AlertDialog.Builder(context)
        .setPositiveButton(
            context.resources.getString(R.string.buttons_ok)
        ) { _, _ ->
            val ticketName =
                if (ticketNameEditText.text.isNotEmpty()) ticketNameEditText.text.toString() else null
            // An empty field reaches onSave as null, never as an empty string.
            onSave(ticketName)
        }
        .setNegativeButton(
            context.resources.getString(R.string.buttons_cancel)
        ) { _, _ ->
        }
        .setTitle(context.resources.getString(R.string.screens_numberGenerator_saveDialog_title))
        .setMessage(context.resources.getString(R.string.screens_numberGenerator_saveDialog_message))
        .setView(ticketNameInputLayout)
        .show()
}
