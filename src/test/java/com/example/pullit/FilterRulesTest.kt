/*
 * Checks the parsing and matching rules behind the recipe list filters, and how the tag list is
 * counted and ordered. The first test feeds free-text cook times and calorie strings, in English
 * and Chinese, to the parsers. It then checks each filter at and just past its limit. The second
 * test drives AvailableTagsCollector with a FlowCollector that keeps the last emitted list, and
 * checks the comparator pair that yields the same ordering.
 */
package com.example.pullit

import com.example.pullit.AppTestSupport.recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.viewmodel.AvailableTagsCollector
import com.example.pullit.viewmodel.CalorieFilter
import com.example.pullit.viewmodel.CookTimeFilter
import com.example.pullit.viewmodel.RecipeListViewModel
import com.example.pullit.viewmodel.EntryValueDescendingComparator
import com.example.pullit.viewmodel.ThenByEntryKeyComparator
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the All Recipes filters: cook-time and calorie parsing and limits, the tag list. */
@RunWith(RobolectricTestRunner::class)
class FilterRulesTest {

    @Test fun cookTimeAndCaloriesParseFreeTextAndKeepInclusiveLimits() {
        // A range takes its upper end (20-30 min is 30) and fractions of an hour convert (1.5
        // hours is 90). Hours and minutes add (1 hour 20 min is 80), a bare number counts as
        // minutes, and text with no number, empty text or null gives null.
        val minutes = mapOf(
            "30 min" to 30, "1 hour 20 min" to 80, "1.5 hours" to 90, "2h" to 120, "1 hr 5 mins" to 65, "10 Min" to 10,
            "1小时" to 60, "1小时30分钟" to 90, "1个半小时" to 90, "半小时" to 30, "45" to 45, "20-30 min" to 30,
            "quick" to null, "" to null, null to null,
        )
        minutes.forEach { (text, expected) -> assertEquals("cook time '$text'", expected, CookTimeFilter.parseMinutes(text)) }
        // A range takes its upper end (450-500 kcal is 500) and the thousands comma is dropped
        // (1,200 is 1200). Decimals round (12.6 is 13). Serves 2, 350 kcal yields 350, not 2,
        // while blank, null or numberless text gives null.
        val kcal = mapOf(
            "450 kcal" to 450, "约450千卡" to 450, "1,200 calories" to 1200, "520" to 520, "450-500 kcal" to 500,
            "Serves 2, 350 kcal" to 350, "12.6 cal" to 13, "300大卡" to 300, "n/a" to null, " " to null, null to null,
        )
        kcal.forEach { (text, expected) -> assertEquals("calories '$text'", expected, CalorieFilter.parseKcal(text)) }

        // Each UNDER limit is inclusive and OVER is exclusive: UNDER_30 accepts 30 minutes and
        // refuses 31, and OVER_60 refuses exactly an hour but accepts 61 minutes. ANY matches a
        // missing cook time, while bounded filters refuse missing or unparseable text.
        listOf(
            Triple(CookTimeFilter.UNDER_15, "15 min", true), Triple(CookTimeFilter.UNDER_15, "16 min", false),
            Triple(CookTimeFilter.UNDER_30, "30 min", true), Triple(CookTimeFilter.UNDER_30, "31 min", false),
            Triple(CookTimeFilter.UNDER_60, "1 hour", true), Triple(CookTimeFilter.UNDER_60, "61 min", false),
            Triple(CookTimeFilter.OVER_60, "1 hour", false), Triple(CookTimeFilter.OVER_60, "1 hour 1 min", true),
            Triple(CookTimeFilter.ANY, null, true), Triple(CookTimeFilter.UNDER_60, null, false),
            Triple(CookTimeFilter.OVER_60, "soon", false),
        ).forEach { (filter, text, expected) ->
            assertEquals("$filter '$text'", expected, filter.match(recipe("r", cookTime = text)))
        }
        // Calories follow the same shape: UNDER_500 keeps 500 and drops 501, OVER_800 needs at
        // least 801, and only ANY matches a recipe with no calories.
        listOf(
            Triple(CalorieFilter.UNDER_300, "300 kcal", true), Triple(CalorieFilter.UNDER_300, "301 kcal", false),
            Triple(CalorieFilter.UNDER_500, "500", true), Triple(CalorieFilter.UNDER_500, "501", false),
            Triple(CalorieFilter.UNDER_800, "800 kcal", true), Triple(CalorieFilter.OVER_800, "800 kcal", false),
            Triple(CalorieFilter.OVER_800, "801 kcal", true), Triple(CalorieFilter.ANY, null, true),
            Triple(CalorieFilter.UNDER_800, null, false),
        ).forEach { (filter, text, expected) ->
            assertEquals("$filter '$text'", expected, filter.match(recipe("r", calories = text)))
        }
    }

    /** Each label counts once per recipe (trimmed, blanks and unreadable labels skipped); most used first, ties by name. */
    @Test fun availableTagsAreCountedPerRecipeAndOrderedByUseThenName() = runBlocking {
        val model = RecipeListViewModel(AppTestSupport.app)
        fun labelled(labels: RecipeLabels) = recipe("r", labelsJson = Json.encodeToString(RecipeLabels.serializer(), labels))
        // Labels are counted once per recipe across cuisine, mealType and tags. The first recipe
        // gives Dinner and Quick once each, despite the repeats and the padded Quick. Totals are
        // Dinner 2, Quick 2, and Italian, Mexican and Vegan 1 each; the blank tag, the unparsable
        // labels and the unlabelled recipe add nothing.
        val recipes = listOf(
            labelled(RecipeLabels(cuisine = "Italian", mealType = "Dinner", tags = listOf("Quick", "Dinner", " Quick "))),
            labelled(RecipeLabels(cuisine = "Mexican", tags = listOf("Quick"))),
            labelled(RecipeLabels(mealType = "Dinner", tags = listOf("Vegan", ""))),
            recipe("broken", labelsJson = "{not json"),
            recipe("none"),
        )
        var emitted: List<String>? = null
        val collector = AvailableTagsCollector(FlowCollector { emitted = it }, model)
        collector.emit(recipes)
        // Dinner and Quick tie at 2 and are ordered by name, followed by the three single uses
        // alphabetically.
        assertEquals(listOf("Dinner", "Quick", "Italian", "Mexican", "Vegan"), emitted)
        // An empty recipe list emits an empty list rather than keeping the previous one.
        collector.emit(emptyList())
        assertEquals(emptyList<String>(), emitted)

        // The comparator pair of the same order: count descending, then name ascending.
        val counts = mapOf("b" to 1, "c" to 3, "a" to 1, "d" to 2).entries.toList()
        // Values descend and ties fall back to the key: c with 3, d with 2, then a and b (both 1)
        // in name order.
        val order = ThenByEntryKeyComparator(EntryValueDescendingComparator<Map.Entry<String, Int>>())
        assertEquals(listOf("c", "d", "a", "b"), counts.sortedWith(order).map { it.key })
    }
}
