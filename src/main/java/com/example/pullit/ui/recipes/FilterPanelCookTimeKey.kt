/*
 * Maps an index to the key produced for the cook time filter at that position in items.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.viewmodel.CookTimeFilter

internal class FilterPanelCookTimeKey(
    private val key: (CookTimeFilter) -> Any?,
    private val items: List<CookTimeFilter>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
