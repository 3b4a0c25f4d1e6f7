/*
 * Parses dotted numeric version strings into integer parts and orders them part by part, treating
 * missing trailing parts as zero. Equality and hashing follow that ordering, and the companion
 * pulls a version number out of a longer app version label.
 */
package uk.co.solrinex.multiapp.util

import android.util.Log

/** Version number comparison. */
class Version(
    private val version: String
) : Comparable<Version> {

    /**
     * The whole string must be digit runs joined by single dots, so "4.1.2" gives [4, 1, 2]; a run
     * too large for Int makes toInt throw NumberFormatException.
     */
    private val parts: List<Int> = if (Regex("[0-9]+(\\.[0-9]+)*").matches(version)) {
        val configParts = version.split(Regex("\\."))
        configParts.indexOfLast { it.isNotEmpty() }.takeIf { it >= 0 }?.let {
             configParts.subList(0, it + 1)
        }.orEmpty().map {
            it.toInt()
        }
    } else {
        throw IllegalArgumentException("Invalid version format")
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun compareTo(other: Version): Int {
        if (other == null) return 1
        // Shorter lists are padded with zeros, so "1.2" equals "1.2.0", and "1.10" beats "1.9"
        // because 10 > 9.
        val maxLength = maxOf(parts.size, other.parts.size)
        (0 until maxLength).forEach { i ->
            val left = parts.getOrElse(i) { 0 }
            val right = other.parts.getOrElse(i) { 0 }
            if (left < right) return -1 else if (left > right) return 1
        }
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false
        // Equality uses numeric comparison, not the raw string, so "1.2" and "1.2.0" are equal.
        return compareTo(other as Version) == 0
    }

    override fun hashCode(): Int {
        return if (parts.isEmpty()) {
            version.hashCode()
        } else {
            // XOR keeps equal versions consistent: [1, 2] and [1, 2, 0] both hash to 3.
            parts.reduce{value, current -> value xor current }
        }
    }

    @Suppress("unused")
    override fun toString(): String {
        return "${javaClass.simpleName}($version)"
    }

    /** Convenience method for passing back versionString rather than Version object. */
    fun versionString(): String {
        return version
    }

    companion object {
        /** Extract version number from an app version string with leading tags & trailing suffixes.
         * For example applied to "dev 4.1.2" will return "4.1.2". */
        fun fromAppVersion(appVersionString: String): Version? {
            // Group 2 is the first dotted number after optional leading words and spaces, e.g.
            // "dev 4.1.2 beta" yields "4.1.2".
            val appVersionMatch = Regex("([\\w ]* +|^)([0-9]+(\\.[0-9]+)*).*").find(appVersionString)
            return if (appVersionMatch != null) {
                if (appVersionMatch.groupValues.size > 2) {
                    Version(appVersionMatch.groupValues[2])
                } else {
                    Log.w(
                        this.javaClass.simpleName,
                        "cannot find enough match patterns from: $appVersionString"
                    )
                    null
                }
            } else {
                Log.w(this.javaClass.simpleName, "cannot find match pattern from: $appVersionString")
                null
            }
        }
    }
}
