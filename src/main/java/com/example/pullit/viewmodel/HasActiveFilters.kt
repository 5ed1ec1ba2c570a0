/*
 * Reports whether any cook-time, calorie or tag filter differs from its default.
 */
package com.example.pullit.viewmodel

/**
 * For example, ANY, ANY and an empty tag set give false.
 */
internal suspend fun hasActiveFilters(
            maxCookTime: CookTimeFilter,
            calorieFilter: CalorieFilter,
            selectedTags: Set<String>,
        ): Boolean =
            maxCookTime != CookTimeFilter.ANY || calorieFilter != CalorieFilter.ANY || selectedTags.isNotEmpty()
