package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The message shown on Home, linking to [url]. */
@Entity(tableName = "messages")
data class MessageEntity(
    val label: String,
    val url: String,
    @PrimaryKey val id: Int = 0,
)
