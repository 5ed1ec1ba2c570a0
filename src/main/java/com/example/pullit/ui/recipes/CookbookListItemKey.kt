/*
 * Turns a per-item key function into an index-based one through items[index].
 */
package com.example.pullit.ui.recipes

internal class CookbookListItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
