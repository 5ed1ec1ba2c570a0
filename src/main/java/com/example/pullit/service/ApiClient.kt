package com.example.pullit.service

/**
 * Maps an HTTP status code and response body to an ApiError.
 * Quota problems (429, 402 or a body mentioning the quota) become QuotaExceeded,
 * anything else becomes HttpError.
 */
fun classifyHttpError(code: Int, body: String?): ApiError {
    // Status codes win: 429 or 402 means quota whatever the body says. A null body becomes
    // HttpError.
    return when {
        code == 429 -> ApiError.QuotaExceeded
        code == 402 -> ApiError.QuotaExceeded
        body?.contains("quota", ignoreCase = true) == true -> ApiError.QuotaExceeded
        body?.contains("QUOTA_EXCEEDED") == true -> ApiError.QuotaExceeded
        else -> ApiError.HttpError(code, body)
    }
}
