/*
 * Orders recipes alphabetically by title, comparing lowercased copies, so "apple pie" and "Apple
 * Pie" compare as equal and return zero.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

import java.util.Locale

import kotlin.comparisons.compareValues

public class TitleComparator<T : Recipe> : Comparator<T> {
  public override fun compare(a: T, b: T): Int {
    // Lowercasing with Locale.ROOT makes order ignore case and the device language.
    val titleA = a.title.lowercase(Locale.ROOT)
    val titleB = b.title.lowercase(Locale.ROOT)
    return compareValues(titleA, titleB)
  }
}
