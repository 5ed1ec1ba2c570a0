package com.example.pullit.ui

/**
 * 筛选与排序菜单字符串
 */
data class FilterStrings(
    val any: String, val timeUnder15: String, val timeUnder30: String,
    val timeUnder60: String, val timeOver60: String,
    val calUnder300: String, val calUnder500: String,
    val calUnder800: String, val calOver800: String,
    val filterTime: String, val filterCalories: String, val filterTags: String,
    val sortBy: String, val clearAll: String,
)
