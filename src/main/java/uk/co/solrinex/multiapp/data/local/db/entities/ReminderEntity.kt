package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A weekly reminder of a lottery: on [day] (Calendar.SUNDAY..SATURDAY) at [hour]:[minute]. */
@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    val day: Int,
    val hour: Int,
    val minute: Int,
)
