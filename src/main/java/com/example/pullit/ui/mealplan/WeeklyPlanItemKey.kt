/*
 * The same position-to-item adapter for keys: invoke fetches items[idx] and returns whatever key
 * computes for that element.
 */
package com.example.pullit.ui.mealplan

/**
 * Turns an item key function into an index-based one; idx must lie within items.
 */
internal class WeeklyPlanItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<@JvmSuppressWildcards Any?>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
