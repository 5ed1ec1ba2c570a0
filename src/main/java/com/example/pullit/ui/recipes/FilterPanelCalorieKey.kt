/*
 * Maps an index to the key produced for the calorie filter at that position in items.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.viewmodel.CalorieFilter

internal class FilterPanelCalorieKey(
    private val key: (CalorieFilter) -> Any?,
    private val items: List<CalorieFilter>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
