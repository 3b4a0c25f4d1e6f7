package uk.co.solrinex.multiapp.data.model.enums

/** How a lottery's drawn balls are laid out in rows (see getRowItems). */
enum class DrawType {
    Standard,
    Headered,
    NonInt,
}
