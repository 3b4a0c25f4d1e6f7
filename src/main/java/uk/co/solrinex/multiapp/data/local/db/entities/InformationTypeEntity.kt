package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import uk.co.solrinex.multiapp.data.model.enums.NumberType

/** A kind of additional result information of a revision (e.g. sales), and how to show its value. */
@Entity(tableName = "information_types", primaryKeys = ["id", "revision_id"])
data class InformationTypeEntity(
    val id: Int,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    val name: String,
    val sort: Int,
    @ColumnInfo(name = "number_type") val numberType: NumberType,
    @ColumnInfo(name = "group_id") val groupId: Int?,
    val currency: String?,
)
