/*
 * A stateless function object; CookbookDetailScreen passes it as the grid's content type source.
 */
package com.example.pullit.ui.recipes

/**
 * Returns null for every item and ignores its argument.
 */
internal object CookbookDetailNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
