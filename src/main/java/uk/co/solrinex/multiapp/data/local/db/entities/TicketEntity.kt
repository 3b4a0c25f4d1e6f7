package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A link where a ticket for a lottery's next draw can be bought. */
@Entity(tableName = "tickets")
data class TicketEntity(
    @PrimaryKey @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    val label: String,
    val url: String,
)
