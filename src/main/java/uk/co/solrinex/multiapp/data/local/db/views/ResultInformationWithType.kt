package uk.co.solrinex.multiapp.data.local.db.views

import uk.co.solrinex.multiapp.data.model.enums.NumberType

/** A result information value with its type's name ([header]), number type and currency. */
data class ResultInformationWithType(
    val header: String,
    val value: Double,
    val type: NumberType,
    val currency: String?,
)
