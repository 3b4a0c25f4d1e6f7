package uk.co.solrinex.multiapp.data.model.items

/** A draw day ([day] is a Calendar day of week) with its label and switch state. */
data class DrawDayItem(
    val name: String,
    val day: Int,
    var checked: Boolean,
)
