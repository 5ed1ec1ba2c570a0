package com.example.pullit.ui

/**
 * 导入错误字符串
 */
data class ImportErrorStrings(
    val title: String, val notRecipeTitle: String, val notRecipeDetail: String,
    val networkErrorDetail: String, val timeoutDetail: String, val genericDetail: String,
    val quotaExceededTitle: String, val quotaExceededDetail: String,
    val pasteTextAction: String, val uploadPhotoAction: String,
)
