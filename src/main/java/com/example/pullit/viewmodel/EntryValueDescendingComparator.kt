/*
 * Orders map entries by value, largest first, comparing the values as Comparable.
 */
package com.example.pullit.viewmodel

import kotlin.comparisons.compareValues

public class EntryValueDescendingComparator<T : Map.Entry<*, *>> : Comparator<T> {
  /**
   * Arguments are swapped, so larger values sort first and null values last.
   */
  public override fun compare(a: T, b: T): Int = compareValues(b.value as Comparable<Any?>?,
          a.value as Comparable<Any?>?)
}
