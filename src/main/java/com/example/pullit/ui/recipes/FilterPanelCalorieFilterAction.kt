/*
 * Binds one calorie filter to the change callback, so invoking it with no arguments reports that
 * filter.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.viewmodel.CalorieFilter

internal class FilterPanelCalorieFilterAction(
    private val onCalorieFilterChange: (CalorieFilter) -> Unit,
    private val filter: CalorieFilter
) : () -> Unit {
    override fun invoke(): Unit =
        onCalorieFilterChange(filter)
}
