package com.example.pullit.ui

/**
 * 导入错误字符串
 */
data class ImportErrorStrings(
    val importFailed: String, val importErrorNotRecipe: String, val importErrorNotRecipeHint: String,
    val importErrorNetwork: String, val importErrorTimeout: String, val importErrorUnknown: String,
    val importErrorQuota: String, val importErrorQuotaHint: String,
    val importTryText: String, val importTryImage: String,
)
