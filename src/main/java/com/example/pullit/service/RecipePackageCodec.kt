/*
 * Converts recipes to and from a zip archive holding two JSON entries, a manifest and a recipe
 * list, using kotlinx.serialization. Export maps each Recipe to a RecipeDto, writes a manifest
 * whose count equals the list size, and returns the zipped bytes. Import walks the archive
 * entries, keeps the recipe text and any readable manifest, decodes the list, checks the manifest
 * count when one was read, then turns each DTO into a new Recipe with a fresh id. Import failures
 * on archive reading, a missing recipes.json, malformed recipe JSON or a count mismatch surface as
 * InvalidRecipePackageException.
 */
package com.example.pullit.service

import com.example.pullit.data.model.Recipe
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Shared recipe-package codec used for both export and import;
 * only [RecipeDto] crosses the wire.
 */
object RecipePackageCodec {

    /**
     * Written into each exported manifest; import decodes it with the manifest but never branches
     * on it.
     */
    const val PACKAGE_VERSION = 1
    /**
     * Import matches these names exactly and skips every other entry in the archive.
     */
    const val MANIFEST_ENTRY = "manifest.json"
    const val RECIPES_ENTRY = "recipes.json"

    /**
     * format is written out because the Json instance sets encodeDefaults; import does not check
     * it.
     */
    @Serializable
    data class Manifest(
        val version: Int,
        val exportedAt: Long,
        val recipeCount: Int,
        val format: String = "pullitrecipe"
    )

    /**
     * The transportable subset of [Recipe].
     */
    @Serializable
    data class RecipeDto(
        val id: String,
        val title: String,
        val imageUrl: String? = null,
        val videoUrl: String? = null,
        val desc: String? = null,
        val cookTime: String? = null,
        val calories: String? = null,
        val servings: Int = 2,
        val nutritionJson: String? = null,
        val ingredientsJson: String? = null,
        val stepsJson: String? = null,
        val sourceUrl: String? = null,
        val transcription: String? = null,
        val labelsJson: String? = null,
        val createdAt: Long = 0L,
        val addedAt: Long = 0L,
        val favorited: Boolean = false,
        val cookbookIdsJson: String? = null,
        val coverImagePath: String? = null,
        val galleryUrlsJson: String? = null
    ) {
        /**
         * Hydrate a local [Recipe] from this DTO. Drops the cover image path,
         * sets needsSync = true (so the next push uploads it) and addedAt / updatedAt to now.
         * If [freshId] is true, mints a new UUID.
         */
        fun toRecipe(freshId: Boolean): Recipe {
            // One timestamp feeds addedAt, updatedAt and the createdAt fallback, so for a DTO with
            // createdAt 0 all three are equal.
            val now = System.currentTimeMillis()
            return Recipe(
                id = if (freshId) UUID.randomUUID().toString() else id,
                title = title,
                imageUrl = imageUrl,
                videoUrl = videoUrl,
                desc = desc,
                cookTime = cookTime,
                calories = calories,
                servings = servings,
                nutritionJson = nutritionJson,
                ingredientsJson = ingredientsJson,
                stepsJson = stepsJson,
                sourceUrl = sourceUrl,
                transcription = transcription,
                labelsJson = labelsJson,
                createdAt = if (createdAt > 0L) createdAt else now,
                addedAt = now,
                favorited = favorited,
                cookbookIdsJson = cookbookIdsJson,
                coverImagePath = null,
                galleryUrlsJson = galleryUrlsJson,
                needsSync = true,
                updatedAt = now
            )
        }

        companion object {
            /**
             * Copies coverImagePath too, which toRecipe later drops; the Recipe's needsSync and
             * updatedAt are not carried into the DTO.
             */
            fun from(recipe: Recipe): RecipeDto = RecipeDto(
                id = recipe.id,
                title = recipe.title,
                imageUrl = recipe.imageUrl,
                videoUrl = recipe.videoUrl,
                desc = recipe.desc,
                cookTime = recipe.cookTime,
                calories = recipe.calories,
                servings = recipe.servings,
                nutritionJson = recipe.nutritionJson,
                ingredientsJson = recipe.ingredientsJson,
                stepsJson = recipe.stepsJson,
                sourceUrl = recipe.sourceUrl,
                transcription = recipe.transcription,
                labelsJson = recipe.labelsJson,
                createdAt = recipe.createdAt,
                addedAt = recipe.addedAt,
                favorited = recipe.favorited,
                cookbookIdsJson = recipe.cookbookIdsJson,
                coverImagePath = recipe.coverImagePath,
                galleryUrlsJson = recipe.galleryUrlsJson
            )
        }
    }

    /**
     * Extends IllegalArgumentException, so callers catching that type also catch every package
     * error.
     */
    class InvalidRecipePackageException(message: String, cause: Throwable? = null) :
        IllegalArgumentException(message, cause)

    /**
     * ignoreUnknownKeys lets JSON with extra fields still decode; encodeDefaults writes
     * default-valued fields such as servings = 2.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        prettyPrint = false
    }

    /**
     * Serialize [recipes] to a `.pullitrecipe` zip (manifest.json + recipes.json).
     * Returns the archive bytes.
     */
    fun exportRecipes(recipes: List<Recipe>): ByteArray {
        val dtos = recipes.map { RecipeDto.from(it) }
        val manifest = Manifest(
            version = PACKAGE_VERSION,
            exportedAt = System.currentTimeMillis(),
            recipeCount = dtos.size
        )
        val manifestBytes = json.encodeToString(Manifest.serializer(), manifest)
            .toByteArray(Charsets.UTF_8)
        val recipesBytes = json.encodeToString(ListSerializer(RecipeDto.serializer()), dtos)
            .toByteArray(Charsets.UTF_8)

        val baos = ByteArrayOutputStream()
        // Closing the stream in use finishes the archive, so baos is read only after this block
        // returns.
        ZipOutputStream(baos).use { zos ->
            zos.putNextEntry(ZipEntry(MANIFEST_ENTRY))
            zos.write(manifestBytes)
            zos.closeEntry()

            zos.putNextEntry(ZipEntry(RECIPES_ENTRY))
            zos.write(recipesBytes)
            zos.closeEntry()
        }
        return baos.toByteArray()
    }

    /**
     * Parse a `.pullitrecipe` zip and return the decoded, unsaved [Recipe]s.
     * Persistence is the caller's job. Throws
     * [InvalidRecipePackageException] on a malformed archive, missing
     * recipes.json, or malformed JSON. Where a readable manifest is present,
     * cross-checks `recipeCount == dtos.size` and throws on mismatch.
     */
    fun importRecipes(bytes: ByteArray): List<Recipe> {
        // Both are assigned inside the loop; if an entry name repeats, the last occurrence wins.
        var recipesText: String? = null
        var manifest: Manifest? = null
        try {
            ZipInputStream(ByteArrayInputStream(bytes)).use { zis ->
                var entry: ZipEntry? = zis.nextEntry
                while (entry != null) {
                    when (entry.name) {
                        MANIFEST_ENTRY -> {
                            // An unreadable manifest is ignored rather than rejected
                            manifest = runCatching {
                                val text = zis.readBytes().toString(Charsets.UTF_8)
                                json.decodeFromString(Manifest.serializer(), text)
                            }.getOrNull()
                        }
                        RECIPES_ENTRY -> {
                            recipesText = zis.readBytes().toString(Charsets.UTF_8)
                        }
                    }
                    // Skips any unread bytes of unmatched entries so nextEntry starts at the
                    // following entry.
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }
        } catch (e: Exception) {
            // Any exception while reading, including an I/O failure or an error from a later
            // entry, is reported as an invalid archive.
            throw InvalidRecipePackageException("Not a valid .pullitrecipe archive", e)
        }

        // Bytes that are not a zip usually produce no entries and so end up here rather than in
        // the catch above.
        val raw = recipesText
            ?: throw InvalidRecipePackageException("Missing recipes.json in archive")

        val dtos: List<RecipeDto> = try {
            // An empty JSON array decodes to an empty list, which passes when the manifest count
            // is 0 or no manifest was read.
            json.decodeFromString(ListSerializer(RecipeDto.serializer()), raw)
        } catch (e: Exception) {
            throw InvalidRecipePackageException("Malformed recipes.json", e)
        }

        manifest?.let {
            // Example: manifest recipeCount 3 with a two-element list throws "Manifest count 3
            // does not match payload 2"; with no manifest any list size is accepted.
            if (it.recipeCount != dtos.size) {
                throw InvalidRecipePackageException(
                    "Manifest count ${it.recipeCount} does not match payload ${dtos.size}"
                )
            }
        }

        // All checks run before mapping, so the caller gets either every recipe or an exception,
        // never a partial list.
        return dtos.map { it.toRecipe(freshId = true) }
    }
}
