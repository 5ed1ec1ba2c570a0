/*
 * Renders the chip for one index: the filter at items[index] supplies the label through strings
 * and is compared with calorieFilter, and taps go to a FilterPanelCalorieFilterAction that reports
 * that filter.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.pullit.ui.AppStrings
import com.example.pullit.viewmodel.CalorieFilter

/**
 * Draws the chip for items[index], marked selected when it equals the current filter.
 */
internal class FilterPanelCalorieItem(
    private val items: List<CalorieFilter>,
    private val strings: AppStrings,
    private val calorieFilter: CalorieFilter,
    private val onCalorieFilterChange: (CalorieFilter) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val filter = items[index]
        FilterChipView(
            label = filter.label(strings),
            selected = calorieFilter == filter,
            onClick = remember(onCalorieFilterChange, filter) {
                FilterPanelCalorieFilterAction(onCalorieFilterChange, filter)
            }
        )
    }
}
