/*
 * Maps an index to the content type of the cook time filter at that position in items; an index
 * outside items throws.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.viewmodel.CookTimeFilter

internal class FilterPanelCookTimeContentType(
    private val contentType: (CookTimeFilter) -> Any?,
    private val items: List<CookTimeFilter>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
