package com.example.pullit.ui.recipes

// Maps an item index to the key of the item at that position in the source list.
internal class ActiveFilterTagKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; otherwise List.get throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
