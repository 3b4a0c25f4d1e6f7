package uk.co.solrinex.multiapp.data.model.items

import androidx.annotation.DrawableRes

/** One draw of a scanned ticket: the lottery's logo, draw number and date, and its checked lines. */
data class TicketScannerResultItem(
    @DrawableRes val logoId: Int,
    val drawInfo: String,
    val drawDate: String,
    val drawResults: ArrayList<TicketScannerResultDrawItem>,
)
