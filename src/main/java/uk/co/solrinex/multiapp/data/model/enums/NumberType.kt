package uk.co.solrinex.multiapp.data.model.enums

/** How a result information value is shown: a whole number, a decimal, or an amount of money. */
enum class NumberType {
    NumberInteger,
    NumberDecimal,
    CurrencyDecimal,
}
