/*
 * Decides whether a recipe's free-text cook time falls in a chosen band. parseMinutes turns
 * English or Chinese text into total minutes by summing the hour and minute tokens that TOKEN
 * finds, plus a standalone half hour found by HALF_HOUR. match then tests the result against the
 * constant's exclusive minimum or inclusive maximum.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.AppStrings

/**
 * Cook-time limit of the recipe filter. A limit is inclusive ("under 30 min" keeps a 30-minute
 * recipe); OVER_60 keeps recipes longer than an hour. A recipe whose cook time gives no number
 * passes only ANY.
 */
enum class CookTimeFilter(private val minExclusive: Int?, private val maxInclusive: Int?) {
    ANY(null, null),
    UNDER_15(null, 15),
    UNDER_30(null, 30),
    UNDER_60(null, 60),
    OVER_60(60, null);

    fun label(strings: AppStrings): String = when (this) {
        ANY -> strings.filter.any
        UNDER_15 -> strings.filter.timeUnder15
        UNDER_30 -> strings.filter.timeUnder30
        UNDER_60 -> strings.filter.timeUnder60
        OVER_60 -> strings.filter.timeOver60
    }

    fun match(recipe: Recipe): Boolean {
        if (this == ANY) return true
        val minutes = parseMinutes(recipe.cookTime) ?: return false
        // Worked case: OVER_60 with "1 hour" gives 60 <= 60, so the recipe is dropped; UNDER_30
        // with "30 min" passes.
        if (minExclusive != null && minutes <= minExclusive) return false
        if (maxInclusive != null && minutes > maxInclusive) return false
        return true
    }

    companion object {
        private const val HOUR_UNITS = "hours|hour|hrs|hr|h|小时|小時|钟头|鐘頭"
        private const val MINUTE_UNITS = "minutes|minute|mins|min|m|分钟|分鐘|分"

        /** A number, an optional "个半" (and a half), then an optional hour or minute unit. */
        private val TOKEN = Regex(
            """(\d+(?:\.\d+)?)\s*(?:[个個]\s*)?(半)?\s*(?:($HOUR_UNITS)|($MINUTE_UNITS))?(?![a-z])""",
            RegexOption.IGNORE_CASE,
        )

        /** "半小时" with no number before it: half an hour. */
        private val HALF_HOUR = Regex("""(?<![\d个個])半\s*(?:[个個]\s*)?(?:小时|小時|钟头|鐘頭)""")

        /**
         * Total minutes in free cook-time text, or null when it holds no number: "30 min" -> 30,
         * "1 hour 20 min" -> 80, "1.5 hours" -> 90, "1小时" -> 60, "1个半小时" -> 90, "半小时" -> 30,
         * "45" -> 45. When some numbers carry a unit, numbers without one are skipped, so a range
         * such as "20-30 min" counts as its upper end.
         */
        fun parseMinutes(text: String?): Int? {
            if (text.isNullOrBlank()) return null
            var total = 0.0
            var withUnit = false
            // Only the first number with no unit is kept, and it is used only when no token
            // carried a unit.
            var firstBare: Double? = null
            for (m in TOKEN.findAll(text)) {
                val value = m.groupValues[1].toDoubleOrNull() ?: continue
                // Group 2 is the "半" after the number: "1个半小时" gives (1 + 0.5) * 60 = 90.
                val half = if (m.groupValues[2].isNotEmpty()) 0.5 else 0.0
                when {
                    m.groupValues[3].isNotEmpty() -> { total += (value + half) * 60; withUnit = true }
                    m.groupValues[4].isNotEmpty() -> { total += value; withUnit = true }
                    // For "20-30 min", 20 has no unit and lands here, while "30 min" sets
                    // withUnit, so the result is 30.
                    firstBare == null -> firstBare = value
                }
            }
            // The lookbehind skips a "半" that directly follows a digit or "个", so "1个半小时" is not
            // counted a second time.
            if (HALF_HOUR.containsMatchIn(text)) { total += 30; withUnit = true }
            return when {
                // "1 hour 20 min" sums to 60 + 20 = 80; fractional totals round half up.
                withUnit -> Math.round(total).toInt()
                firstBare != null -> Math.round(firstBare).toInt()
                else -> null
            }
        }
    }
}
