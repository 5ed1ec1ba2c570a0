/*
 * Binds one cook time filter to the change callback, so invoking it with no arguments reports that
 * filter.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.viewmodel.CookTimeFilter

internal class FilterPanelCookTimeFilterAction(
    private val onCookTimeFilterChange: (CookTimeFilter) -> Unit,
    private val filter: CookTimeFilter
) : () -> Unit {
    override fun invoke(): Unit =
        onCookTimeFilterChange(filter)
}
