package com.example.pullit.ui

/**
 * 筛选与排序菜单字符串
 */
data class FilterStrings(
    val filterAny: String, val filterUnder15: String, val filterUnder30: String,
    val filterUnder60: String, val filterOver60: String,
    val filterUnder300: String, val filterUnder500: String,
    val filterUnder800: String, val filterOver800: String,
    val filterCookTime: String, val filterCalories: String, val filterTags: String,
    val filterSort: String, val clearAllFilters: String,
)
