package uk.co.solrinex.multiapp.data.remote.response

/** One server-side subscription of a push token. */
data class NotificationResponse(val type: String, val lotteryId: Long, val value: String)
