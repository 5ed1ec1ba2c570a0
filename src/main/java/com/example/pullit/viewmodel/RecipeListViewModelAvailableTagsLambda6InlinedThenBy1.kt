package com.example.pullit.viewmodel

import kotlin.comparisons.compareValues

public class RecipeListViewModelAvailableTagsLambda6InlinedThenBy1<T : Map.Entry<*, *>>(
  private val thenByComparator: Comparator<T>
) : Comparator<T> {
  public override fun compare(a: T, b: T): Int {
    var previousCompare: Int = thenByComparator.compare(a, b)
    // Keys only break ties left by the wrapped comparator, ascending with null keys first.
    return if (previousCompare != 0) previousCompare else compareValues(a.key as Comparable<Any?>?,
            b.key as Comparable<Any?>?)
  }
}
