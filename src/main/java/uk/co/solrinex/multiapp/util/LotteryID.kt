/*
 * Pairs lottery names with numeric ids. The companion builds a reverse map once, so fromRawValue
 * turns an id back into its constant.
 */
package uk.co.solrinex.multiapp.util

enum class LotteryID(val rawValue: Long) {
    PowerBall(646),
    MegaMillions(647),
    LuckyForLife(392),
    ClassicLotto(83),
    OhioKicker(212),
    RollingCash5(84),
    Pick3Midday(208),
    Pick3Evening(209),
    Pick4Midday(210),
    Pick4Evening(211),
    Pick5Midday(406),
    Pick5Evening(407),
    EuroDreams(961),
    MichiganCashPop(968),
    MAWheelOfLuck(930),
    EuroMillions(1),
    EuroMillionsHotPicks(617),
    EuroMillionsPlus(328),
    AT_Joker(338),
    BE_Joker_Plus(506),
    SecondChance(548),
    SuperStar(507),
    ExtraLux(551),
    LU_Joker(505),
    JerseyCash5(78),
    Pick3(743);

    companion object {
        /**
         * On a duplicate rawValue, associateBy keeps the last constant.
         */
        private val map = values().associateBy { it.rawValue }
        /**
         * Any id not listed gives null.
         */
        fun fromRawValue(value: Long): LotteryID? = map[value] // Safe lookup
    }
}
