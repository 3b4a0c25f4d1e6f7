package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The last hello answered by the server; [timestamp] is sent with the next one. [disable] turns
 * ads off, [configuration] asks for config and results to be fetched.
 */
@Entity(tableName = "hello")
data class HelloEntity(
    @PrimaryKey val id: Long,
    val timestamp: Date?,
    val disable: Boolean = false,
    @ColumnInfo(name = "ticket_scanner") val ticketScanner: Boolean = false,
    val configuration: Boolean = false,
)
