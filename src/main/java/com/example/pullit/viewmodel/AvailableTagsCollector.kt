/*
 * Turns each upstream recipe list into tag names ranked by frequency. Label JSON is decoded with
 * the view model's json instance, and exactly one ranked list is emitted downstream per input
 * list.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import kotlinx.coroutines.flow.FlowCollector

class AvailableTagsCollector(
    private val downstream: FlowCollector<List<String>>,
    private val model: RecipeListViewModel,
) : FlowCollector<List<Recipe>> {
    override suspend fun emit(value: List<Recipe>) {
        // Counts are rebuilt for every emission: labels [x, y] and [x] give x=2, y=1, emitted as
        // [x, y].
        val counts = mutableMapOf<String, Int>()
        for (recipe in value) {
            val json = recipe.labelsJson ?: continue
            // Recipes whose labels fail to parse are skipped
            val labels = try {
                model.json.decodeFromString(RecipeLabels.serializer(), json)
            } catch (e: Throwable) {
                null
            } ?: continue
            for (v in labels.allValues) {
                counts[v] = (counts[v] ?: 0) + 1
            }
        }
        // Most frequent tags first, ties broken by name
        val sorted = counts.entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key }).map { it.key }
        // An empty recipe list, or one with no labels, emits an empty list.
        downstream.emit(sorted)
    }
}
