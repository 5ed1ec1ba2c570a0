package com.example.pullit.ui.mealplan

import kotlinx.serialization.json.Json

// Decodes a JSON string array; each entry yields the text inside its last parentheses,
// or the whole trimmed entry when there are none. Blank results are dropped, duplicates removed.
private fun parseFromRecipes(json: String?): List<String> {
    if (json.isNullOrBlank() || json == "[]") return emptyList()
    // Malformed JSON yields an empty list instead of throwing.
    val items = runCatching {
        Json { ignoreUnknownKeys = true }
            .decodeFromString<List<String>>(json)
    }.getOrNull() ?: return emptyList()
    return items.mapNotNull { item ->
        val open = item.lastIndexOf('(')
        val close = item.lastIndexOf(')')
        // Needs a '(' before the last ')'; "Eggs (Omelet)" gives "Omelet", but "a) b(" keeps the
        // whole entry.
        if (open in 0..<close) item.substring(open + 1, close).trim()
        else item.trim()
    }.filter { it.isNotBlank() }.distinct()
}
