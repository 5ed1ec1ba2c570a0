/*
 * Extension functions return a copy of a recipe, cookbook, meal plan item or grocery item. The
 * copy is flagged for sync and stamped with the current epoch-millisecond time, and the original
 * is left unchanged.
 */
package com.example.pullit.data.sync

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe

// A local write stores the row marked dirty and stamped now, so the next pushAll sends it.

fun Recipe.markDirty(): Recipe = copy(needsSync = true, updatedAt = System.currentTimeMillis())

fun Cookbook.markDirty(): Cookbook = copy(needsSync = true, updatedAt = System.currentTimeMillis())

fun MealPlanItem.markDirty(): MealPlanItem = copy(needsSync = true, updatedAt = System.currentTimeMillis())

fun GroceryItem.markDirty(): GroceryItem = copy(needsSync = true, updatedAt = System.currentTimeMillis())
