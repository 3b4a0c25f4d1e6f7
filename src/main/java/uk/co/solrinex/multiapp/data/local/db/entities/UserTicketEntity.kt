package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A ticket the user entered or generated. [days] is a JSON array of the Calendar days of week it
 * plays on; a generated ticket shows in the checker once [savedToChecker].
 */
@Entity(tableName = "user_tickets")
data class UserTicketEntity(
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    val name: String?,
    val ogName: String?,
    @ColumnInfo(name = "saved_to_checker") val savedToChecker: Boolean,
    val generated: Boolean,
    val days: String?,
    val timestamp: Date? = Date(),
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)
