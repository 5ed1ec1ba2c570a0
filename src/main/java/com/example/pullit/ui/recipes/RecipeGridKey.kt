/*
 * Adapts a per-item key function to take a grid index, via items[index].
 */
package com.example.pullit.ui.recipes

internal class RecipeGridKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
