package com.example.pullit.data.model

/**
 * amount is free text, not parsed; it defaults to empty and is never null.
 */
data class GroceryItem(
    val id: String,
    val name: String,
    val amount: String = "",
    val checked: Boolean = false,
    val category: String? = null,
    val fromRecipesJson: String? = null,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0
)
