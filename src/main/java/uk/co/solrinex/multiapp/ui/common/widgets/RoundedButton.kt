/*
 * Replaces the button's background in its constructor with a rounded rectangle. The fill comes
 * from a plain colour background set in XML, or falls back to the primary colour. The same init
 * then sets text colour, gravity, minimum height and padding. toggleEnabled later tints that shape
 * for the enabled or disabled state.
 */
package uk.co.solrinex.multiapp.ui.common.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.util.toPx

/**
 * A button with rounded corners, filled with the colour of its XML background (the primary colour
 * when it has none) and white text.
 */
class RoundedButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        // Only a ColorDrawable yields a colour; any other background falls back to the primary
        // colour.
        val fill = (background as? ColorDrawable)?.color ?: ContextCompat.getColor(context, R.color.colorPrimary)
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 20F.toPx()
            setColor(fill)
        }
        // The android:textColor attribute is read straight from the attribute set, so white is
        // applied only when the XML left it out, and always when the button is built in code with
        // no attrs.
        if (attrs?.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        gravity = Gravity.CENTER
        minHeight = 40.toPx()
        setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
    }

    /**
     * Enables the button in [colour], or disables it in grey.
     */
    fun toggleEnabled(enabled: Boolean, @ColorRes colour: Int = R.color.colorPrimary) {
        isEnabled = enabled
        // The tint is laid over the gradient's own fill, so the chosen colour shows on the rounded
        // shape and not on a square background.
        backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, if (enabled) colour else R.color.colourButtonDisabled)
        )
        // The disabled state is dimmed as well as greyed.
        alpha = if (enabled) 1F else 0.6F
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
