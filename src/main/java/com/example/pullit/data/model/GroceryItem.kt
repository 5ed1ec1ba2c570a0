/*
 * Room row for one grocery entry; id and name must be supplied, and every other field has a
 * default.
 */
package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows start with needsSync false and updatedAt 0.
 */
@Entity(tableName = "grocery_items")
data class GroceryItem(
    @PrimaryKey
    val id: String,
    val name: String,
    val amount: String = "",
    val checked: Boolean = false,
    val category: String? = null,
    val fromRecipesJson: String? = null,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0
)
