package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The server's word on this app version: [canContinue] 0 means it must be updated from [url]. */
@Entity(tableName = "updates")
data class UpdateEntity(
    @ColumnInfo(name = "can_continue") val canContinue: Int?,
    val url: String,
    val version: String?,
    @PrimaryKey val id: Int = 0,
)
