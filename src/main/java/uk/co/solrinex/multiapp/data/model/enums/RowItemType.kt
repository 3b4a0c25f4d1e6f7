/*
 * Kinds a RowItem's type can take, as plain constants without data.
 */
package uk.co.solrinex.multiapp.data.model.enums

enum class RowItemType {
    BallRow,
    Header,
    NonInt,
    SingleItemRow,
}
