/*
 * Turns an item-based content type into an index-based one by looking up items[index] first.
 */
package com.example.pullit.ui.recipes

internal class RecipeGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
