/*
 * Maps an index to the content type of the calorie filter at that position in items; an index
 * outside items throws.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.viewmodel.CalorieFilter

internal class FilterPanelCalorieContentType(
    private val contentType: (CalorieFilter) -> Any?,
    private val items: List<CalorieFilter>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
