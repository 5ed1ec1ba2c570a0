/*
 * Adapts a per-item key function to an index by reading items[index].
 */
package com.example.pullit.ui.recipes

internal class TaskGridKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
