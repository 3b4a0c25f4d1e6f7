package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import uk.co.solrinex.multiapp.data.model.enums.NotificationType

/** An alert the user turned on for a lottery, with its setting [value] (threshold, day mask). */
@Entity(tableName = "notifications", primaryKeys = ["type", "lottery_id"])
data class NotificationEntity(
    val type: NotificationType,
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    val value: String,
)
