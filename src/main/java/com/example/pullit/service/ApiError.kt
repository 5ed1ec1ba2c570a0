/*
 * Lists the failures the API layer reports. The class is sealed, so a when over it can cover every
 * case exhaustively. Each case is an Exception, so it can be thrown and caught.
 */
package com.example.pullit.service

sealed class ApiError : Exception() {
    data class DecodingError(override val cause: Throwable) : ApiError()
    data class HttpError(val code: Int, val msg: String?) : ApiError()
    data object InvalidResponse : ApiError()
    data class NetworkError(override val cause: Throwable) : ApiError()
    data object QuotaExceeded : ApiError()
    data object Timeout : ApiError()
    data object InvalidURL : ApiError()
    /** The backend read the content but found no recipe in it. */
    data object NotRecipe : ApiError()
    data class Unknown(override val message: String) : ApiError()
}
