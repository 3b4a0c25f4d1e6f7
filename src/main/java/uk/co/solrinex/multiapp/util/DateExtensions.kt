package uk.co.solrinex.multiapp.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats the date with a SimpleDateFormat [pattern] in the device's locale and time zone. */
fun Date.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

/** A result's date, e.g. "Wednesday 12 March 2025", with the draw time after it when [showTime]. */
fun Date.toResultDate(showTime: Boolean): String =
    format(if (showTime) "EEEE d MMMM yyyy, h:mm a" else "EEEE d MMMM yyyy")

/** When data was last updated, e.g. "12 Mar 2025 20:15". */
fun Date.toLastUpdated(): String = format("d MMM yyyy HH:mm")
