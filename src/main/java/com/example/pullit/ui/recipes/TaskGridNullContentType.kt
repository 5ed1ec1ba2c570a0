package com.example.pullit.ui.recipes

/**
 * Returns null for any argument; the argument is never read.
 */
internal object RecipeGridItemDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
