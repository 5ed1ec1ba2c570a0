package com.example.pullit.data.sync

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/** Shared JSON instance: ignores unknown keys and encodes defaults. */
private val syncJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/** Formatter for Supabase's ISO-8601 UTC form. */
private fun getIso8601Formatter(): SimpleDateFormat {
    // SimpleDateFormat is not thread-safe, so each call builds a new instance instead of sharing
    // one.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    // Pinned to UTC so the literal Z suffix holds whatever the device time zone is.
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format
}

/**
 * Always three fractional digits and a literal Z, e.g. 0 becomes "1970-01-01T00:00:00.000Z".
 */
fun formatSupabaseDate(epochMillis: Long): String = getIso8601Formatter().format(Date(epochMillis))

/**
 * Parse a Supabase timestamp, trying several ISO-8601 shapes: with or without
 * fractional seconds, with `Z` or an explicit offset, and with a space instead
 * of the `T` separator.
 *
 * Returns null if none match.
 */
fun parseSupabaseDate(raw: String?): Long? {
    if (raw.isNullOrBlank()) return null

    // SimpleDateFormat's SSS reads the fraction as a count of milliseconds, so Postgres' 1 to 6
    // fractional digits are first cut or padded to exactly 3: ".12" becomes ".120" and ".123456"
    // becomes ".123".
    val fixed = raw.replace(Regex("\\.\\d+")) { (it.value + "00").take(4) }
    // Normalise Postgres' space-separator variant to ISO-T.
    val normalised = if (fixed.contains(' ')) fixed.replaceFirst(' ', 'T') else fixed

    // Patterns with fractional seconds come first, and literal Z forms come before offset forms.
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX"
    )
    // The string with the fixed fraction is tried before the normalised one, and distinct skips a
    // second pass when there was no space.
    val candidates = listOf(fixed, normalised).distinct()
    for (candidate in candidates) {
        for (pattern in patterns) {
            // A pattern that does not match throws, which is caught so the next pattern is tried;
            // the first success wins.
            val parsed = runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(candidate)?.time
            }.getOrNull()
            if (parsed != null) return parsed
        }
    }
    return null
}

// ---------- Recipe ----------

private fun String?.toJsonElementOrNull(): JsonElement? {
    // Blank or malformed JSON becomes null rather than failing the whole conversion, so such a
    // field is uploaded as null.
    if (this.isNullOrBlank()) return null
    return runCatching {
        syncJson.parseToJsonElement(this)
    }.getOrNull()
}

private fun JsonElement?.toJsonStringOrNull(): String? = this?.toString()

fun SupabaseRecipe.toRecipe(): Recipe = Recipe(
    id = id,
    title = title,
    imageUrl = imageUrl,
    videoUrl = videoUrl,
    desc = description,
    cookTime = cookTime,
    calories = calories,
    servings = servings ?: 2,
    nutritionJson = nutrition.toJsonStringOrNull(),
    ingredientsJson = ingredients.toJsonStringOrNull(),
    stepsJson = steps.toJsonStringOrNull(),
    sourceUrl = sourceUrl,
    transcription = transcription,
    labelsJson = labels.toJsonStringOrNull(),
    createdAt = parseSupabaseDate(createdAt) ?: System.currentTimeMillis(),
    addedAt = parseSupabaseDate(addedAt) ?: System.currentTimeMillis(),
    favorited = favorited ?: false,
    // Not carried by the remote row.
    cookbookIdsJson = null,
    coverImagePath = coverImagePath,
    galleryUrlsJson = galleryUrls?.let { urls ->
        JsonArray(urls.map { JsonPrimitive(it) }).toString()
    },
    needsSync = false,
    updatedAt = parseSupabaseDate(updatedAt) ?: 0L
)

fun Recipe.toSupabase(userId: String): SupabaseRecipe = SupabaseRecipe(
    id = id,
    userId = userId,
    title = title,
    imageUrl = imageUrl,
    videoUrl = videoUrl,
    description = desc,
    cookTime = cookTime,
    calories = calories,
    servings = servings,
    nutrition = nutritionJson.toJsonElementOrNull(),
    ingredients = ingredientsJson.toJsonElementOrNull(),
    steps = stepsJson.toJsonElementOrNull(),
    sourceUrl = sourceUrl,
    transcription = transcription,
    labels = labelsJson.toJsonElementOrNull(),
    coverImagePath = coverImagePath,
    // Not sent from the local recipe.
    coverImageUrl = null,
    galleryUrls = galleryUrlsJson?.let { json ->
        runCatching {
            (syncJson.parseToJsonElement(json) as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNullSafe() }
        }.getOrNull()
    },
    favorited = favorited,
    createdAt = formatSupabaseDate(createdAt),
    addedAt = formatSupabaseDate(addedAt),
    updatedAt = formatSupabaseDate(if (updatedAt > 0L) updatedAt else System.currentTimeMillis())
)

/**
 * String primitives are kept even when empty; other primitives are dropped only when their content
 * is blank.
 */
private fun JsonPrimitive.contentOrNullSafe(): String? =
    if (isString) content else content.takeIf { it.isNotBlank() }

// ---------- Cookbook ----------

fun SupabaseCookbook.toCookbook(): Cookbook = Cookbook(
    id = id,
    title = title,
    tagsJson = JsonArray(tags.map { JsonPrimitive(it) }).toString(),
    needsSync = false,
    updatedAt = parseSupabaseDate(updatedAt) ?: 0L
)

fun Cookbook.toSupabase(userId: String): SupabaseCookbook {
    val tagsList = tagsJson?.let {
        // Unparseable or non-array tags fall back to an empty list.
        runCatching { (syncJson.parseToJsonElement(it) as? JsonArray)?.mapNotNull { e -> (e as? JsonPrimitive)?.contentOrNullSafe() } }
            .getOrNull()
    } ?: emptyList()
    // An updatedAt of zero means never stamped, so the current time is sent. createdAt is left
    // null and therefore not sent, so the server keeps the creation time it first stored.
    val ts = formatSupabaseDate(if (updatedAt > 0L) updatedAt else System.currentTimeMillis())
    return SupabaseCookbook(
        id = id,
        userId = userId,
        title = title,
        tags = tagsList,
        updatedAt = ts
    )
}

// ---------- MealPlanItem ----------

fun SupabaseMealPlanItem.toMealPlanItem(): MealPlanItem = MealPlanItem(
    id = id,
    recipeId = recipeId,
    servings = servings ?: 1,
    addedAt = parseSupabaseDate(addedAt) ?: System.currentTimeMillis(),
    needsSync = false,
    updatedAt = 0L
)

fun MealPlanItem.toSupabase(userId: String) = SupabaseMealPlanItem(
    id = id,
    userId = userId,
    recipeId = recipeId,
    servings = servings,
    addedAt = formatSupabaseDate(addedAt)
)

// ---------- GroceryItem ----------

fun SupabaseGroceryItem.toGroceryItem(): GroceryItem = GroceryItem(
    id = id,
    name = name,
    amount = amount,
    checked = checked,
    category = category,
    fromRecipesJson = JsonArray(fromRecipes.map { JsonPrimitive(it) }).toString(),
    needsSync = false,
    updatedAt = 0L
)

fun GroceryItem.toSupabase(userId: String): SupabaseGroceryItem =
    SupabaseGroceryItem(
        id = id,
        userId = userId,
        name = name,
        amount = amount,
        checked = checked,
        category = category,
        fromRecipes = fromRecipesJson?.let { json ->
            runCatching {
                (syncJson.parseToJsonElement(json) as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNullSafe() }
            }.getOrNull()
        } ?: emptyList()
    )

// ---------- CookbookRecipeJoin ----------

fun List<SupabaseCookbookRecipe>.toJoinMap(): Map<String, List<String>> {
    // Keeps cookbooks in first-seen order; each recipe list follows row order and keeps
    // duplicates.
    val map = LinkedHashMap<String, MutableList<String>>()
    for (row in this) {
        map.getOrPut(row.cookbookId) { mutableListOf() }.add(row.recipeId)
    }
    return map
}
