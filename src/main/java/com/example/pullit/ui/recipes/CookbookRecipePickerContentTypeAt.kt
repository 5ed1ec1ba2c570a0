/*
 * Adapts the picker's per-item content-type function into a lookup by index.
 */
package com.example.pullit.ui.recipes

internal class CookbookRecipePickerContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
