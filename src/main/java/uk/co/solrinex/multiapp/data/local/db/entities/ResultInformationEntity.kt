package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A value of additional information of a result, of the revision's information type [typeId]. */
@Entity(tableName = "result_information", primaryKeys = ["result_id", "type_id"])
data class ResultInformationEntity(
    @ColumnInfo(name = "result_id") val resultId: Long,
    @ColumnInfo(name = "type_id") val typeId: Int,
    val value: Double,
)
