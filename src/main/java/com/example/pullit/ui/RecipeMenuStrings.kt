package com.example.pullit.ui

/**
 * 菜谱菜单字符串
 */
data class RecipeMenuStrings(
    val shareAsImage: String, val shareAsImageHint: String,
    val openSourceUrl: String, val regenerate: String,
    val shareAsLink: String, val generatePoster: String,
)
