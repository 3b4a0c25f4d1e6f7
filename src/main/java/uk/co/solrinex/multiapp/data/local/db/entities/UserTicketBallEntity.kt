package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** A number on a user ticket; deleting the ticket deletes its numbers. */
@Entity(
    tableName = "user_ticket_balls",
    foreignKeys = [ForeignKey(
        entity = UserTicketEntity::class,
        parentColumns = ["id"],
        childColumns = ["ticket_id"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("ticket_id")],
)
/**
 * ballId keeps its property name as the column name, unlike ticket_id.
 */
data class UserTicketBallEntity(
    @ColumnInfo(name = "ticket_id") val ticketId: Long,
    val value: String,
    val ballId: Int,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)
