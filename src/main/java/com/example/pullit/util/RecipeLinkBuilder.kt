package com.example.pullit.util

import java.net.URI
import java.net.URISyntaxException

/**
 * Public links of recipes: `pullit://recipe/{id}`. MainActivity's VIEW intent-filter
 * (scheme `pullit`, host `recipe`) routes them into the app, which fetches the recipe by that id.
 */
object RecipeLinkBuilder {
    const val SCHEME = "pullit"
    const val HOST = "recipe"

    /** The public link of a recipe, or null for a blank id. */
    fun detailUrl(recipeId: String): String? {
        val id = recipeId.trim()
        if (id.isEmpty()) return null
        return URI(SCHEME, HOST, "/$id", null).toASCIIString()
    }

    /** The recipe id of a link made by [detailUrl]; null for any other link. */
    fun parseRecipeIdFromUri(uri: String): String? {
        val parsed = try {
            URI(uri.trim())
        } catch (error: URISyntaxException) {
            return null
        }
        // The scheme and host are compared ignoring case. A relative link has a null scheme, which
        // never equals SCHEME.
        if (!SCHEME.equals(parsed.scheme, ignoreCase = true)) return null
        if (!HOST.equals(parsed.host, ignoreCase = true)) return null
        val id = parsed.path?.removePrefix("/")?.removeSuffix("/") ?: return null
        // Exactly one non-blank path segment is a recipe id.
        if (id.isBlank() || id.contains('/')) return null
        return id
    }
}
