/*
 * A stateless function object whose Nothing? return type allows only null.
 */
package com.example.pullit.ui.recipes

/**
 * Returns null for every item, so all items share one content type.
 */
internal object ActiveFilterTagNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
