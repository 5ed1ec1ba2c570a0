/*
 * Lets a lazy list ask for keys by index alone. An index outside items throws
 * IndexOutOfBoundsException.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Ingredient

/**
 * Turns a key function of index and item into an index-only one by looking the item up in items.
 */
internal class IngredientItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Ingredient>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
