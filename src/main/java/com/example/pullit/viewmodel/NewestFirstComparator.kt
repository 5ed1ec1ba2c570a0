/*
 * Sorts recipes by addedAt, newest first; applyFilters uses it for SortOrder.NEWEST.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

import kotlin.comparisons.compareValues

public class NewestFirstComparator<T : Recipe> : Comparator<T> {
  /**
   * Arguments are swapped, so the newest addedAt comes first.
   */
  public override fun compare(a: T, b: T): Int = compareValues(b.addedAt, a.addedAt)
}
