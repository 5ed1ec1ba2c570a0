/*
 * Content-type lookup for the ingredient list. An index outside items throws
 * IndexOutOfBoundsException before any null is returned.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Ingredient

internal class IngredientItemContentType(private val items: List<Ingredient>) : (Int) -> Any? {
    /**
     * Every row reports a null content type, so all rows share one type.
     */
    override fun invoke(index: Int): Any? {
        // Only touches the item; no content type is provided.
        items[index]
        return null
    }
}
