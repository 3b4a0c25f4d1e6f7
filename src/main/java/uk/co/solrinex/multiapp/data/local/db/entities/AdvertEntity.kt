package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * An ad slot ([position] e.g. "p1", "full", "admob") sent with a hello. [mode] 1 shows a full-screen
 * ad by [time], 2 by [visits], 3 by both; [lastShown] and [visitsRemaining] track it on the device.
 */
@Entity(tableName = "ads")
data class AdvertEntity(
    @PrimaryKey val position: String,
    val url: String?,
    val source: String?,
    val mode: Int?,
    val time: Int?,
    val visits: Int?,
    @ColumnInfo(name = "skip_label") val skipLabel: String?,
    @ColumnInfo(name = "skip_delay") val skipDelay: Int?,
    @ColumnInfo(name = "last_shown") var lastShown: Date?,
    @ColumnInfo(name = "visits_remaining") var visitsRemaining: Int?,
    @ColumnInfo(name = "hello_id") val helloId: Long,
)
