/*
 * Sorts recipes by addedAt, oldest first; applyFilters uses it for SortOrder.OLDEST.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

import kotlin.comparisons.compareValues

public class OldestFirstComparator<T : Recipe> : Comparator<T> {
  /**
   * Ascending by addedAt, so the oldest recipes come first.
   */
  public override fun compare(a: T, b: T): Int = compareValues(a.addedAt, b.addedAt)
}
