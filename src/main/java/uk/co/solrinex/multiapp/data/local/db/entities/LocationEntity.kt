package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A country a revision's prizes are given for. */
@Entity(tableName = "locations", primaryKeys = ["country_id", "revision_id"])
data class LocationEntity(
    @ColumnInfo(name = "country_id") val countryId: Int,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    val country: String,
)
