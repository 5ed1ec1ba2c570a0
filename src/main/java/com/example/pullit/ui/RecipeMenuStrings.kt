package com.example.pullit.ui

/**
 * 菜谱菜单字符串
 */
data class RecipeMenuStrings(
    val shareAsImage: String, val shareAsImageDesc: String,
    val openSource: String, val regenerate: String,
    val shareLink: String, val generatePoster: String,
)
