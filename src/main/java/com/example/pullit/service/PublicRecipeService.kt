/*
 * Fetches a recipe from the public recipes endpoint by its remote id and saves it as a local
 * Recipe. importRecipe trims the id, runs a GET on the IO dispatcher and decodes the body into a
 * PublicRecipeDTO. It then converts the DTO with toRecipe, upserts the result through the
 * RecipeDao and only after that schedules a sync push. Failures reach the caller as ImportError (a
 * blank id, a failed fetch or decode, or a failed write), while cancellation is rethrown
 * untouched. toRecipe flattens nested lists and objects into JSON strings stored on the Recipe.
 */
package com.example.pullit.service

import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.Step
import com.example.pullit.data.sync.AppSyncScheduler
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

object PublicRecipeService {

    /**
     * The three cases let callers tell an unusable id, a network or decode failure, and a failed
     * local write apart; the two wrapping cases keep the underlying error as cause.
     */
    sealed class ImportError : Exception() {
        data object InvalidId : ImportError()
        data class FetchFailed(override val cause: Throwable) : ImportError()
        data class PersistenceFailed(override val cause: Throwable) : ImportError()
    }

    suspend fun importRecipe(remoteId: String, dao: RecipeDao): Recipe {
        val cleanId = remoteId.trim()
        // A whitespace-only id trims to empty and is rejected before any connection is opened.
        if (cleanId.isEmpty()) throw ImportError.InvalidId

        val dto = try {
            withContext(Dispatchers.IO) {
                val connection = URL(ApiClient.BASE_URL + "/api/public/recipes/${cleanId}")
                    .openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("Content-Type", "application/json")
                    ApiClient.applyCommonHeaders(connection)
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000

                    val responseCode = connection.responseCode
                    if (responseCode !in 200..299) {
                        // The error body is best-effort; a failed read just leaves it null.
                        val errorBody = try {
                            connection.errorStream?.bufferedReader(Charsets.UTF_8)?.readText()
                        } catch (error: Exception) {
                            null
                        }
                        throw classifyHttpError(responseCode, errorBody)
                    }
                    val text = connection.inputStream.bufferedReader(Charsets.UTF_8).readText()
                    ApiClient.json.decodeFromString(PublicRecipeDTO.serializer(), text)
                } catch (error: ApiError) {
                    throw error
                } catch (error: IOException) {
                    throw ApiError.NetworkError(error)
                } catch (error: Exception) {
                    throw ApiError.DecodingError(error)
                } finally {
                    // Runs on success and on every failure path, so the connection is released
                    // even when decoding throws.
                    connection.disconnect()
                }
            }
        } catch (error: CancellationException) {
            // Cancellation is not a failure: it propagates unwrapped.
            throw error
        } catch (error: Throwable) {
            // Every other fetch failure, including ApiError, reaches the caller wrapped as FetchFailed.
            throw ImportError.FetchFailed(error)
        }
        // Conversion sits outside both try blocks, so an exception here is neither FetchFailed nor
        // PersistenceFailed and propagates unwrapped.
        val recipe = dto.toRecipe()

        try {
            dao.upsert(recipe)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            throw ImportError.PersistenceFailed(error)
        }
        // Reached only after the upsert succeeded, so a failed write never schedules a push.
        AppSyncScheduler.enqueuePush()
        return recipe
    }
}

/**
 * The Recipe gets a fresh random UUID rather than the remote id.
 */
fun PublicRecipeDTO.toRecipe(): Recipe {
    val json = ApiClient.json
    val ingredients = ingredients.orEmpty().map { Ingredient(it.name, it.amount, it.section) }
    // Steps are ordered by their order field, and each step's single optional image becomes a list
    // of zero or one URL.
    val steps = steps.orEmpty().sortedBy { it.order }.map { step ->
        Step(step.order, step.instruction, listOfNotNull(step.imageUrl))
    }
    // Each nutrition value is stored as its string form, and a null value becomes an empty string.
    val nutrition = nutrition?.let {
        Nutrition(
            calories = it.calories?.toString().orEmpty(),
            protein = it.protein?.toString().orEmpty(),
            fat = it.fat?.toString().orEmpty(),
            carbs = it.carbs?.toString().orEmpty(),
        )
    }
    // Missing tags become an empty list, while missing labels leave labelsJson null.
    val labels = labels?.let { RecipeLabels(it.cuisine, it.mealType, it.tags.orEmpty()) }

    // The same timestamp is used for createdAt, updatedAt and addedAt, so all three are equal.
    val now = System.currentTimeMillis()

    return Recipe(
        id = UUID.randomUUID().toString(),
        title = title,
        imageUrl = coverImage,
        videoUrl = videoUrl,
        desc = description,
        cookTime = cookTime,
        calories = calories,
        servings = servings ?: 2,
        nutritionJson = nutrition?.let { json.encodeToString(Nutrition.serializer(), it) },
        ingredientsJson = json.encodeToString(ListSerializer(Ingredient.serializer()), ingredients),
        stepsJson = json.encodeToString(ListSerializer(Step.serializer()), steps),
        sourceUrl = sourceUrl,
        labelsJson = labels?.let { json.encodeToString(RecipeLabels.serializer(), it) },
        createdAt = now,
        updatedAt = now,
        galleryUrlsJson = galleryUrls?.let {
            // Stored as a JSON array of strings, so two URLs a and b give ["a","b"] and an empty
            // list gives [].
            JsonArray(it.map { url -> JsonPrimitive(url) }).toString()
        },
        // Saved dirty, so the imported recipe is pushed to the user's own account.
        needsSync = true,
        addedAt = now,
    )
}
