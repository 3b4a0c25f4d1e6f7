/*
 * Describes each supported lottery as an enum constant: its server id, default selection order,
 * ball sets and the prize tiers that a ticket's matches map to. Private helpers at the bottom
 * build the shared ball sets (main numbers id 1, special id 3, multiplier id 184) and the tier
 * lists, so lotteries with the same rules share one recipe. Constructor parameters vary per
 * lottery, while the properties declared in the body hold one value for all of them.
 */
package uk.co.solrinex.multiapp.data.model.lottery

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.util.Calendar
import java.util.Calendar.FRIDAY
import java.util.Calendar.MONDAY
import java.util.Calendar.SATURDAY
import java.util.Calendar.TUESDAY
import java.util.Calendar.WEDNESDAY
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.enums.DrawType

/**
 * The lotteries this app knows. [id] is the server's lottery id, [order] the default position in
 * the lottery selection, [drawDays] the Calendar days of week with a draw. Ball set 1 holds the main
 * balls; the ranges and pick counts of each set come with the server's configuration.
 */
enum class Lottery(
    val id: Long,
    val order: Long,
    @StringRes private val nameId: Int,
    @DrawableRes private val logoId: Int,
    val ballSets: List<BallSet>,
    val prizeMatchConfig: List<PrizeMatchConfig>,
    val drawDays: List<Int>,
    @ColorRes val resultBallColour: Int,
    val initiallySelected: Boolean = false,
    val dominantCountry: Country? = Country.Florida,
    val prizeMatchMultiplierConfig: List<PrizeMatchConfig> = emptyList(),
    val multiplyManually: Boolean = false,
    val multiplicationExclusionIds: List<Int> = emptyList(),
    val showTimeForResults: Boolean = false,
    val hasJackpotNotifications: Boolean = false,
    val hasRolloverNotifications: Boolean = false,
    val maxJackpotValueNotification: Int = 0,
    val maxRolloverNotification: Int = 0,
) {
    /**
     * Main numbers plus the optional XTRA multiplier (set 184). floridaLottoTiers() yields 15
     * tiers, five per factor, and the multiplier list keeps only the five with specialBalls 0:
     * prizes 1, 2, 3, 4 and 27 for 6 down to 2 matches.
     */
    Florida(
        10, 0, R.string.lottery_florida_lotto, R.drawable.logo_florida_lotto,
        listOf(numbers(R.color.lottery_florida_lotto), multiplier("XTRA")),
        floridaLottoTiers(), listOf(WEDNESDAY, SATURDAY), R.color.lottery_florida_lotto,
        initiallySelected = true,
        prizeMatchMultiplierConfig = floridaLottoTiers().filter { it.specialBalls == 0 },
        hasJackpotNotifications = true, hasRolloverNotifications = true,
        maxJackpotValueNotification = 50, maxRolloverNotification = 20,
    ),
    /**
     * mainOnly(6, 5, 4, 3) gives prize 1 for six matches, down to prize 4 for three.
     */
    FloridaDouble(
        771, 1, R.string.lottery_florida_double_play, R.drawable.logo_florida_double_play,
        listOf(numbers(R.color.lottery_florida_double_play)), mainOnly(6, 5, 4, 3),
        listOf(WEDNESDAY, SATURDAY), R.color.lottery_florida_double_play,
    ),
    /**
     * Five matches win prize 1, four prize 2 and three prize 3; the added tier pays prize 4 for
     * two matches and shows the Free Ticket text instead of an amount.
     */
    FloridaFantasy5(
        102, 2, R.string.lottery_fantasy5_evening, R.drawable.logo_fantasy5_evening,
        listOf(numbers(R.color.lottery_fantasy5)), mainOnly(5, 4, 3) + PrizeMatchConfig(4, FREE_TICKET, 2, 0),
        EVERY_DAY, R.color.lottery_fantasy5, initiallySelected = true,
    ),
    FloridaFantasy5Midday(
        103, 3, R.string.lottery_fantasy5_midday, R.drawable.logo_fantasy5_midday,
        listOf(numbers(R.color.lottery_fantasy5)), mainOnly(5, 4, 3) + PrizeMatchConfig(4, FREE_TICKET, 2, 0),
        EVERY_DAY, R.color.lottery_fantasy5,
    ),
    /**
     * Same four tiers as FloridaDouble, drawn on Tuesday and Friday, with notification thresholds
     * of 10 and 20.
     */
    FloridaJackpotTriplePlay(
        104, 4, R.string.lottery_jackpot_triple_play, R.drawable.logo_jackpot_triple_play,
        listOf(numbers(R.color.lottery_jackpot_triple_play)), mainOnly(6, 5, 4, 3),
        listOf(TUESDAY, FRIDAY), R.color.lottery_jackpot_triple_play,
        hasJackpotNotifications = true, hasRolloverNotifications = true,
        maxJackpotValueNotification = 10, maxRolloverNotification = 20,
    ),
    /**
     * All Pick games share pickBalls() and differ only in digit count: for Pick 2, two matched
     * digits win prize 1 with or without the Fireball, and one digit plus the Fireball wins prize
     * 2.
     */
    FloridaPick2Evening(105, 5, R.string.lottery_pick2_evening, R.drawable.logo_pick2_evening, pickBalls(), pickTiers(2), EVERY_DAY, R.color.lottery_pick),
    FloridaPick2Midday(106, 6, R.string.lottery_pick2_midday, R.drawable.logo_pick2_midday, pickBalls(), pickTiers(2), EVERY_DAY, R.color.lottery_pick),
    FloridaPick3Evening(107, 7, R.string.lottery_pick3_evening, R.drawable.logo_pick3_evening, pickBalls(), pickTiers(3), EVERY_DAY, R.color.lottery_pick),
    FloridaPick3Midday(108, 8, R.string.lottery_pick3_midday, R.drawable.logo_pick3_midday, pickBalls(), pickTiers(3), EVERY_DAY, R.color.lottery_pick),
    FloridaPick4Evening(109, 9, R.string.lottery_pick4_evening, R.drawable.logo_pick4_evening, pickBalls(), pickTiers(4), EVERY_DAY, R.color.lottery_pick),
    FloridaPick4Midday(110, 10, R.string.lottery_pick4_midday, R.drawable.logo_pick4_midday, pickBalls(), pickTiers(4), EVERY_DAY, R.color.lottery_pick),
    FloridaPick5Evening(111, 11, R.string.lottery_pick5_evening, R.drawable.logo_pick5_evening, pickBalls(), pickTiers(5), EVERY_DAY, R.color.lottery_pick),
    FloridaPick5Midday(112, 12, R.string.lottery_pick5_midday, R.drawable.logo_pick5_midday, pickBalls(), pickTiers(5), EVERY_DAY, R.color.lottery_pick),
    /**
     * Main numbers, the Mega Ball (set 3, black text) and an optional multiplier. The same nine
     * tiers serve as plain and multiplier tiers, multiplication is applied manually, and prize 1
     * is listed as excluded from it.
     */
    MegaMillions(
        647, 13, R.string.lottery_mega_millions, R.drawable.logo_mega_millions,
        listOf(numbers(R.color.lottery_mega_millions), special("Mega Ball", R.color.lottery_mega_ball, R.color.black), multiplier("Multiplier")),
        fivePlusOneTiers(), listOf(TUESDAY, FRIDAY), R.color.lottery_mega_millions,
        initiallySelected = true, dominantCountry = null,
        prizeMatchMultiplierConfig = fivePlusOneTiers(), multiplyManually = true, multiplicationExclusionIds = listOf(1),
        hasJackpotNotifications = true, hasRolloverNotifications = true,
        maxJackpotValueNotification = 500, maxRolloverNotification = 30,
    ),
    /**
     * Same rules as MegaMillions, but the Powerball keeps the default white text and there are
     * three draw days.
     */
    Powerball(
        646, 14, R.string.lottery_powerball, R.drawable.logo_powerball,
        listOf(numbers(R.color.lottery_powerball), special("Powerball", R.color.lottery_powerball_red), multiplier("Power Play")),
        fivePlusOneTiers(), listOf(MONDAY, WEDNESDAY, SATURDAY), R.color.lottery_powerball,
        initiallySelected = true, dominantCountry = null,
        prizeMatchMultiplierConfig = fivePlusOneTiers(), multiplyManually = true, multiplicationExclusionIds = listOf(1),
        hasJackpotNotifications = true, hasRolloverNotifications = true,
        maxJackpotValueNotification = 500, maxRolloverNotification = 30,
    ),
    /**
     * This lottery has no multiplier set and no multiplier tiers, so only the nine plain tiers
     * apply.
     */
    PowerballDouble(
        113, 15, R.string.lottery_powerball_double_play, R.drawable.logo_powerball_double_play,
        listOf(numbers(R.color.lottery_powerball_double_play), special("Powerball", R.color.lottery_powerball_red)),
        fivePlusOneTiers(), listOf(MONDAY, WEDNESDAY, SATURDAY), R.color.lottery_powerball_double_play,
        dominantCountry = null,
    ),
    /**
     * One drawn number: mainOnly(1) gives prize 1 for one match, and draw times are shown with the
     * results.
     */
    CashPop(
        114, 16, R.string.lottery_cash_pop, R.drawable.logo_cash_pop,
        listOf(numbers(R.color.lottery_cash_pop)), mainOnly(1), EVERY_DAY, R.color.lottery_cash_pop,
        showTimeForResults = true,
    );

    /**
     * From here on the values are the same for every constant: they live in the body, not the
     * constructor, and no constant has a body of its own to change them.
     */
    val removed = false
    val isIncludedRaffle = false
    val raffles: List<Long> = emptyList()
    val drawType = DrawType.Standard
    @DrawableRes
    val calendarIconId = R.drawable.lottery_calendar
    val isHotpicks = false
    val isRoulette = false
    val useDecimalPlaces = false
    val pickMin: Int? = null
    val currency: String? = "$"
    val jackpotMultiplier = 1
    @ColorRes
    val resultBallDisabledColour = R.color.lottery_ball_disabled
    @ColorRes
    val resultBallDisabledSpecialColour = R.color.lottery_ball_disabled_special
    @ColorRes
    val resultBallDisabledSpecialStrokeColour = R.color.lottery_ball_disabled_special_stroke
    val resultBallStrokeWidth = 3
    val showBanner = true
    val showDetails = true
    val showDrawInsteadOfTime = false
    val showInChecker = true
    val showInGenerator = true
    val showHowToClaim = true
    val showPendingData = false
    val showWinners = true
    val showPrizeFund = false
    val showPrize = true
    val showMatch = true

    /** A bonus ball is drawn and matched against the ticket's main numbers. */
    val hasBonus: Boolean
        get() = ballSets.any { it.isBonus }

    /**
     * Returns the id of the first bonus set, or -1 when there is none; for the Pick games this is
     * 3, since their Fireball is the only set created here with isBonus = true.
     */
    fun bonusBallID(): Int = ballSets.firstOrNull { it.isBonus }?.id ?: -1

    @DrawableRes
    fun getLogo(): Int = logoId

    /**
     * Looks the name up through AppPreferences.context on every call instead of storing a string
     * in the constant.
     */
    fun localisedName(): String = AppPreferences.context.getString(nameId)

    /** Columns of the prize table: match, prize, winners and the prize fund, which callers drop when hidden. */
    fun columnCount(): Int = listOf(showMatch, showPrize, showWinners).count { it } + 1
}

/**
 * Text shown as the prize of the Fantasy 5 match-two tier.
 */
private const val FREE_TICKET = "Free Ticket"

/**
 * Runs from Calendar.SUNDAY (1) to SATURDAY (7): all seven days in Calendar numbering.
 */
private val EVERY_DAY = (Calendar.SUNDAY..Calendar.SATURDAY).toList()

/**
 * Set 1 is the main numbers in every lottery; only its colour varies.
 */
private fun numbers(@ColorRes colour: Int) = BallSet(1, "Numbers", colour)

/**
 * This is set 3, the same id as the Pick Fireball; its text is white unless a colour is passed, as
 * the Mega Ball does with black.
 */
private fun special(name: String, @ColorRes colour: Int, @ColorRes textColour: Int = R.color.white) =
    BallSet(3, name, colour, textColour = textColour)

/** Bought with the ticket; the drawn multiplier multiplies the prizes not excluded. */
private fun multiplier(name: String) =
    BallSet(184, name, R.color.lottery_multiplier, isOptional = true, isMultiplier = true)

/** Digits 0 to 9; the Fireball replaces one drawn digit, so it matches like a bonus ball. */
private fun pickBalls() = listOf(
    BallSet(1, "Numbers", R.color.lottery_pick, minValue = 0),
    BallSet(3, "Fireball", R.color.lottery_fireball, textColour = R.color.black, isBonus = true, minValue = 0),
)

/** Prize 1 for all digits (with or without the Fireball), prize 2 for all but one plus the Fireball. */
private fun pickTiers(digits: Int) = listOf(
    PrizeMatchConfig(1, null, digits, 0),
    PrizeMatchConfig(1, null, digits, 1),
    PrizeMatchConfig(2, null, digits - 1, 1),
)

/**
 * Florida Lotto's tiers, told apart by the factor the checker looks them up with (specialBalls): 0
 * for draws of the old revision, 2 for a ticket without XTRA, 1 for a ticket with XTRA (its XTRA
 * ball). Match 2 wins a free ticket (prize 27), with XTRA prize 600.
 */
private fun floridaLottoTiers() = listOf(0, 2, 1).flatMap { factor ->
    listOf(6 to 1, 5 to 2, 4 to 3, 3 to 4, 2 to 27).map { (main, prize) ->
        val xtraPrize = if (factor == 1 && main in 3..5) prize + 3 else if (factor == 1 && main == 2) 600 else prize
        // With factor 1, matches of 5, 4 and 3 move to prizes 5, 6 and 7 and two matches to prize
        // 600, while six stays prize 1; factors 0 and 2 keep 1, 2, 3, 4 and 27.
        PrizeMatchConfig(xtraPrize, null, main, factor)
    }
}

/**
 * Prize ids follow argument order: mainOnly(5, 4, 3) gives (prize 1, 5 main), (2, 4), (3, 3), all
 * with no special ball.
 */
private fun mainOnly(vararg mainBalls: Int) = mainBalls.mapIndexed { i, main -> PrizeMatchConfig(i + 1, null, main, 0) }

/**
 * Builds nine tiers in payout order: 5+1 is prize 1, 5+0 prize 2 and 4+1 prize 3, down to 0+1 as
 * prize 9. Two or fewer main matches without the special ball have no tier.
 */
private fun fivePlusOneTiers() = listOf(5 to 1, 5 to 0, 4 to 1, 4 to 0, 3 to 1, 3 to 0, 2 to 1, 1 to 1, 0 to 1)
    .mapIndexed { i, (main, special) -> PrizeMatchConfig(i + 1, null, main, special) }
