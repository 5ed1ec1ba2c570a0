/*
 * Orders map entries by a wrapped comparator first and by their keys second, so entries the
 * wrapped comparator calls equal still get a fixed, key-based order.
 */
package com.example.pullit.viewmodel

import kotlin.comparisons.compareValues

public class ThenByEntryKeyComparator<T : Map.Entry<*, *>>(
  private val primaryComparator: Comparator<T>
) : Comparator<T> {
  public override fun compare(a: T, b: T): Int {
    val previousCompare: Int = primaryComparator.compare(a, b)
    // Keys only break ties left by the wrapped comparator, ascending with null keys first.
    return if (previousCompare != 0) previousCompare else compareValues(a.key as Comparable<Any?>?,
            b.key as Comparable<Any?>?)
  }
}
