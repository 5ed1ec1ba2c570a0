package com.example.pullit.ui.recipes

/**
 * Maps an index to the content type of items[index]; bad indexes throw.
 */
internal class CookbookListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? =
        contentType(items[p1])
}
