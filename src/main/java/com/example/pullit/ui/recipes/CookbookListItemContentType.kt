/*
 * Adapts a per-item content-type function to an index by looking up items[index].
 */
package com.example.pullit.ui.recipes

internal class CookbookListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
