/*
 * Exposes one private SharedPreferences file as typed properties on a singleton. init must run
 * before any property is touched, because preferences and gson are lateinit and throw until
 * assigned. Each getter reads its key with a fallback default, and each setter goes through the
 * private edit helper, which stages one change and applies it. Richer values are stored as Gson
 * JSON (country, generator lottery), as sets of id strings (lotteries), or as pattern-formatted
 * text (review date).
 */
package uk.co.solrinex.multiapp.data.local.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import uk.co.solrinex.BuildConfig
import uk.co.solrinex.R
import uk.co.solrinex.multiapp.data.model.enums.Country
import uk.co.solrinex.multiapp.data.model.lottery.Lottery

object AppPreferences {

    private lateinit var preferences: SharedPreferences
    private lateinit var gson: Gson
    /**
     * No zone is in the pattern, so dates are written and read in the device's default time zone;
     * Locale.UK keeps the digits and layout fixed whatever the device locale.
     */
    private const val LAST_REVIEW_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"

    /** The application context, for resources read away from a screen (lottery names). */
    lateinit var context: Context
        private set

    fun init(context: Context) {
        // Only the application context is kept, so this long-lived singleton never holds on to a
        // screen's context.
        this.context = context.applicationContext
        // The file name comes from a string resource, so every caller shares the same file as long
        // as that resource is unchanged.
        preferences = context.getSharedPreferences(
            context.resources.getString(R.string.preferences_file),
            Context.MODE_PRIVATE,
        )
        gson = Gson()
    }

    /**
     * The member edit() takes no arguments, so calls passing a lambda resolve to this extension;
     * apply updates memory at once and writes to disk in the background, with no success result.
     */
    private fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Check if the user is currently editing the checker.
     */
    var checkerEditingState: Boolean
        get() = preferences.getBoolean(checkerEditingStateKey, false)
        set(value) = preferences.edit {
            it.putBoolean(checkerEditingStateKey, value)
        }

    /**
     * Tracks if the user is finished with onboarding
     */
    var onboardingComplete: Boolean
        get() = preferences.getBoolean(isOnboardingCompleteKey, false)
        set(value) {
            preferences.edit {
                it.putBoolean(isOnboardingCompleteKey, value)
            }
        }

    /**
     * Tracks if the user wants to receive notifications
     */
    var notificationsEnabled: Boolean
        get() = preferences.getBoolean(notificationsEnabledKey, false)
        set(value) {
            preferences.edit {
                it.putBoolean(notificationsEnabledKey, value)
            }
        }

    /**
     * Tracks if the user wants to receive special notifications
     */
    var specialNotifications: Boolean
        get() = preferences.getBoolean(specialNotificationsKey, false)
        set(value) {
            preferences.edit {
                it.putBoolean(specialNotificationsKey, value)
            }
        }

    /**
     * Tracks the currently selected country
     */
    var selectedCountry: Country
        get() {
            // When nothing is stored, the default is the first supported country serialized to
            // JSON, so both paths go through the same fromJson step.
            val country =
                preferences.getString(selectedCountryKey, gson.toJson(BuildConfig.SupportedCountries.first()))
            return gson.fromJson(country, Country::class.java)
        }
        set(value) {
            preferences.edit {
                it.putString(selectedCountryKey, gson.toJson(value))
            }
        }

    /**
     * Stored as lottery ids and resolved against the bundled lotteries
     */
    var selectedLotteries: List<Lottery>
        get() {
            val lotteries = preferences.getStringSet(
                selectedLotteriesKey,
                emptySet(),
            ) ?: return emptyList()
            // Each stored id is parsed with toLong, which throws on non-numeric text, and matched
            // against the bundled lotteries; singleOrNull drops ids with zero or several matches,
            // so stored {"3","9"} with only lottery 3 bundled yields just that lottery, in set
            // order rather than selection order.
            return lotteries.mapNotNull { lottery ->
                BuildConfig.Lotteries.filter { it.id == lottery.toLong() }.singleOrNull()
            }
        }
        set(value) {
            preferences.edit {
                // Only ids are saved, and the set collapses duplicates, so two entries with id 3
                // are stored once.
                it.putStringSet(selectedLotteriesKey, value.map { it.id.toString() }.toMutableSet())
            }
        }

    /**
     * Gson returns null for a null string, so an unset key reads as null; writing null stores the
     * JSON text null, which also reads back as null.
     */
    var numberGeneratorLastSelectedLottery: Lottery?
        get() = gson.fromJson(
            preferences.getString(numberGeneratorLastSelectedLotteryKey, null),
            Lottery::class.java,
        )
        set(value) {
            preferences.edit {
                it.putString(numberGeneratorLastSelectedLotteryKey, gson.toJson(value))
            }
        }

    /**
     * Falls back to the device locale's language code both when the key is unset and when the
     * stored value is null.
     */
    var selectedLanguage: String
        get() = preferences.getString(selectedLanguageKey, Locale.getDefault().language)
            ?: Locale.getDefault().language
        set(value) {
            preferences.edit {
                it.putString(selectedLanguageKey, value)
            }
        }

    var installReference: String
        get() = preferences.getString(installReferenceKey, "") ?: ""
        set(value) {
            preferences.edit {
                it.putString(installReferenceKey, value)
            }
        }

    /**
     * Writing null through putString removes the key, so the getter then returns its null default.
     */
    var notificationKey: String?
        get() = preferences.getString(notificationTokenKey, null)
        set(value) {
            preferences.edit {
                it.putString(notificationTokenKey, value)
            }
        }

    /**
     * Tracks the date and time that the data was last updated.
     */
    var lastUpdated: String?
        get() = preferences.getString(lastUpdatedKey, null)
        set(value) {
            preferences.edit {
                it.putString(lastUpdatedKey, value)
            }
        }

    var lastAppVersion: String?
        get() = preferences.getString(lastAppVersionKey, null)
        set(value) {
            preferences.edit {
                it.putString(lastAppVersionKey, value)
            }
        }

    var lastReviewDate: Date?
        get() {
            val dateString: String = preferences.getString(lastReviewDateKey, null)
                ?: return null
            // A new formatter per access means no SimpleDateFormat instance is shared; parse
            // throws if the stored text does not match the pattern.
            val dateReviewFormat = SimpleDateFormat(LAST_REVIEW_DATE_PATTERN, Locale.UK)
            return dateReviewFormat.parse(dateString)
        }
        set(value) {
            val dateReviewFormat = SimpleDateFormat(LAST_REVIEW_DATE_PATTERN, Locale.UK)
            preferences.edit {
                // A null date removes the key; milliseconds are dropped, so 12:30:45.678 reads
                // back as 12:30:45.
                it.putString(lastReviewDateKey, value?.let { v -> dateReviewFormat.format(v) })
            }
        }

    /**
     * Stores the raw count only; callers decide when a new day adds one.
     */
    var uniqueDaysAppOpenedCount: Int
        get() = preferences.getInt(uniqueDaysAppOpenedCountKey, 0)
        set(value) {
            preferences.edit {
                it.putInt(uniqueDaysAppOpenedCountKey, value)
            }
        }

    var lastVersionAdded: String?
        get() = preferences.getString(lastVersionAddedKey, null)
        set(value) {
            preferences.edit {
                it.putString(lastVersionAddedKey, value)
            }
        }

    /**
     * Unlike the other flags, this one defaults to true until something writes false.
     */
    var showPrivacy: Boolean
        get() = preferences.getBoolean(showPrivacyKey, true)
        set(value) {
            preferences.edit {
                it.putBoolean(showPrivacyKey, value)
            }
        }

    /**
     * These strings are the names already on disk; renaming one makes its getter return the
     * default and leaves the old value orphaned.
     */
    private const val checkerEditingStateKey = "checker_editing_key"
    private const val isOnboardingCompleteKey = "is_onboarding_complete"
    private const val notificationsEnabledKey = "notifications_enabled"
    private const val specialNotificationsKey = "special_notifications_enabled"
    private const val selectedCountryKey = "selected_country"
    private const val selectedLotteriesKey = "selected_lotteries"
    private const val numberGeneratorLastSelectedLotteryKey =
        "number_generator_last_selected_lottery"
    private const val selectedLanguageKey = "selected_language"
    private const val installReferenceKey = "install_reference_key"
    private const val notificationTokenKey = "notification_key"
    private const val lastUpdatedKey = "last_updated_key"
    private const val lastAppVersionKey = "last_app_version"
    private const val lastReviewDateKey = "last_review_date_key"
    private const val uniqueDaysAppOpenedCountKey = "unique_days_app_opened_count_key"
    private const val lastVersionAddedKey = "last_version_added_key"
    private const val showPrivacyKey = "show_privacy_key"
}
