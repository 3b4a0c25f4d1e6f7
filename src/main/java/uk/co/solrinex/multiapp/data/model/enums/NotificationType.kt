/*
 * Lists four notification kinds as plain constants with no properties.
 */
package uk.co.solrinex.multiapp.data.model.enums

enum class NotificationType {
    JackpotAlert,
    RolloverAlert,
    LatestResult,
    SpecialEvent,
}
