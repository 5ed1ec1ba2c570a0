package com.example.pullit.ui.auth

import com.example.pullit.auth.InvalidEmailException
import com.example.pullit.ui.AppStrings
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.exception.AuthWeakPasswordException
import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import java.io.IOException

/**
 * Maps a failed sign-in, sign-up or reset to the text shown to the user: the server's error code
 * first, then its status and message, then the kind of failure (no connection); anything else
 * gets the generic text.
 */
fun friendlyAuthError(e: Exception, strings: AppStrings): String {
    if (e is InvalidEmailException) return strings.authErrorInvalidEmail
    if (e is AuthWeakPasswordException) return strings.authErrorWeakPassword
    if (e is AuthRestException) {
        when (e.errorCode) {
            AuthErrorCode.InvalidCredentials, AuthErrorCode.UserNotFound ->
                return strings.authErrorWrongCredentials
            AuthErrorCode.EmailExists, AuthErrorCode.UserAlreadyExists ->
                return strings.authErrorEmailTaken
            AuthErrorCode.EmailNotConfirmed, AuthErrorCode.ProviderEmailNeedsVerification ->
                return strings.authErrorEmailNotVerified
            AuthErrorCode.WeakPassword -> return strings.authErrorWeakPassword
            AuthErrorCode.OverRequestRateLimit, AuthErrorCode.OverEmailSendRateLimit ->
                return strings.authErrorTooManyRequests
            else -> Unit
        }
    }
    if (e is RestException) {
        if (e.statusCode == 429) return strings.authErrorTooManyRequests
        // An AuthRestException's description only repeats its code; the server's words are its message.
        val text = listOfNotNull(e.error, e.description, e.message.takeIf { e is AuthRestException })
            .joinToString(" ").lowercase()
        when {
            "invalid login credentials" in text || "invalid_grant" in text ->
                return strings.authErrorWrongCredentials
            "already registered" in text || "already exists" in text ->
                return strings.authErrorEmailTaken
            "not confirmed" in text -> return strings.authErrorEmailNotVerified
            "email" in text && ("invalid" in text || "validate" in text) ->
                return strings.authErrorInvalidEmail
            "password" in text && "at least" in text -> return strings.authErrorWeakPassword
            "rate limit" in text -> return strings.authErrorTooManyRequests
        }
        return strings.authErrorGeneric
    }
    if (e is HttpRequestException || generateSequence<Throwable>(e) { it.cause }.any { it is IOException }) {
        return strings.authErrorNetworkError
    }
    return strings.authErrorGeneric
}
