/*
 * Wraps contentType so callers can ask by position: invoke looks up the element in items and
 * returns contentType of it.
 */
package com.example.pullit.ui.mealplan

/**
 * Turns an item content-type function into an index-based one; idx must lie within items.
 */
internal class WeeklyPlanItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<@JvmSuppressWildcards Any?>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
