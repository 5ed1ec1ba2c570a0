/*
 * Wraps the source recipe flow so that each collection collects the source once and receives
 * ranked tag lists through an AvailableTagsCollector.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvailableTagsFlow(
    private val source: Flow<List<Recipe>>,
    private val model: RecipeListViewModel,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(AvailableTagsCollector(collector, model))
    }
}
