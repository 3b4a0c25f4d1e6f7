package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Whether the games page is offered, and where. */
@Entity(tableName = "games")
data class GameEntity(
    val enabled: Int?,
    val url: String?,
    @PrimaryKey val id: Int = 0,
)
