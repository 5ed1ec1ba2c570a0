/*
 * A stateless singleton that behaves like the calorie object, always answering null.
 */
package com.example.pullit.ui.recipes

/**
 * Returns null for any argument; the argument is never read.
 */
internal object FilterPanelCookTimeNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
