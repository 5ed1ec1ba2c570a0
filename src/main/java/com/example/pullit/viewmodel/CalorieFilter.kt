/*
 * Decides whether a recipe's free-text calorie value falls in a chosen band. Each constant carries
 * at most one bound, an exclusive minimum or an inclusive maximum. match reads the number through
 * parseKcal and tests it against whichever bound is set, and label maps each constant to its
 * localized text.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.AppStrings

/**
 * Calorie limit of the recipe filter, read from the recipe's calories text. A limit is inclusive
 * ("under 500 kcal" keeps a 500 kcal recipe); OVER_800 keeps recipes above 800 kcal. A recipe
 * whose calories give no number passes only ANY.
 */
enum class CalorieFilter(private val minExclusive: Int?, private val maxInclusive: Int?) {
    ANY(null, null),
    UNDER_300(null, 300),
    UNDER_500(null, 500),
    UNDER_800(null, 800),
    OVER_800(800, null);

    fun label(strings: AppStrings): String = when (this) {
        ANY -> strings.filter.any
        UNDER_300 -> strings.filter.calUnder300
        UNDER_500 -> strings.filter.calUnder500
        UNDER_800 -> strings.filter.calUnder800
        OVER_800 -> strings.filter.calOver800
    }

    fun match(recipe: Recipe): Boolean {
        if (this == ANY) return true
        // Text with no number fails every band, but ANY has already returned before parsing, so
        // such recipes still pass it.
        val kcal = parseKcal(recipe.calories) ?: return false
        // Worked case: OVER_800 with "800 kcal" gives 800 <= 800, so the recipe is dropped;
        // UNDER_500 with "500 kcal" passes, because 500 > 500 is false.
        if (minExclusive != null && kcal <= minExclusive) return false
        if (maxInclusive != null && kcal > maxInclusive) return false
        return true
    }

    companion object {
        private val NUMBER = Regex("""\d+(?:\.\d+)?""")

        /** A number followed by a calorie unit. */
        private val WITH_UNIT = Regex(
            """(\d+(?:\.\d+)?)\s*(?:kcal|calories|calorie|cals|cal|千卡|大卡|卡路里|卡)""",
            RegexOption.IGNORE_CASE,
        )

        /** A comma between thousands, as in "1,200". */
        private val THOUSANDS = Regex("""(\d),(\d{3})(?!\d)""")

        /**
         * The kcal number in free calorie text, or null when it holds none: "450 kcal" -> 450,
         * "约450千卡" -> 450, "1,200 calories" -> 1200, "520" -> 520. A number with a calorie unit
         * wins over a bare one, so a range such as "450-500 kcal" counts as its upper end.
         */
        fun parseKcal(text: String?): Int? {
            if (text.isNullOrBlank()) return null
            // Thousands are joined before matching, so "1,200 calories" reads as 1200 rather than
            // 200. The lookahead leaves "1,2345" unchanged.
            val plain = THOUSANDS.replace(text, "$1$2")
            // Traced on "450-500 kcal": 450 is followed by "-", not a unit, so the first unit
            // match is 500.
            val value = WITH_UNIT.find(plain)?.groupValues?.get(1)
                ?: NUMBER.find(plain)?.value
                ?: return null
            // Decimals round half up: "449.5 kcal" gives 450.
            return value.toDoubleOrNull()?.let { Math.round(it).toInt() }
        }
    }
}
