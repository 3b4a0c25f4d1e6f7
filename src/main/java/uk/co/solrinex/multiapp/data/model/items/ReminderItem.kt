package uk.co.solrinex.multiapp.data.model.items

/** A weekly reminder of a lottery's draw: on [day] (a Calendar day of week) at [hour]:[minute]. */
data class ReminderItem(
    val id: Long,
    val lotteryId: Long,
    val day: Int,
    val hour: Int,
    val minute: Int,
)
