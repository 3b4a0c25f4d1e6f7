package uk.co.solrinex.multiapp.data.model.items

/** A row of a result's additional information; with [usingResourceIds] the header is a string resource id. */
data class AdditionalInformationItem(
    val header: String,
    val value: String,
    val usingResourceIds: Boolean,
)
