package com.example.pullit.ui.recipes

/**
 * Returns null for every item, so lazy items fall back to position-based keys.
 */
internal object CookbookDefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
