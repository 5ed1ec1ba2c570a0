/*
 * Maps a picker index to its item's key through the supplied key function.
 */
package com.example.pullit.ui.recipes

internal class CookbookRecipePickerKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
