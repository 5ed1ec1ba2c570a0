package com.example.pullit.ui.recipes

import com.example.pullit.viewmodel.CalorieFilter

/**
 * Maps an index to that calorie filter's content type; bad indexes throw.
 */
internal class FilterPanelCalorieContentType(
    private val contentType: (CalorieFilter) -> Any?,
    private val items: List<CalorieFilter>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? =
        contentType(items[p1])
}
