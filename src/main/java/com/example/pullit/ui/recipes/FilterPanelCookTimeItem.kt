/*
 * Renders the chip for one index: the filter at items[index] supplies the label through strings
 * and is compared with cookTimeFilter, and taps go to a FilterPanelCookTimeFilterAction that
 * reports that filter.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.pullit.ui.AppStrings
import com.example.pullit.viewmodel.CookTimeFilter

/**
 * Draws the chip for items[index], marked selected when it equals the current filter.
 */
internal class FilterPanelCookTimeItem(
    private val items: List<CookTimeFilter>,
    private val strings: AppStrings,
    private val cookTimeFilter: CookTimeFilter,
    private val onCookTimeFilterChange: (CookTimeFilter) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val filter = items[index]
        FilterChipView(
            label = filter.label(strings),
            selected = cookTimeFilter == filter,
            onClick = remember(onCookTimeFilterChange, filter) {
                FilterPanelCookTimeFilterAction(onCookTimeFilterChange, filter)
            }
        )
    }
}
