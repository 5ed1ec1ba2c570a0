package com.example.pullit.service

import com.example.pullit.data.model.IngredientRecognitionResponse
import com.example.pullit.data.model.RecipeRecommendation
import com.example.pullit.ui.navigation.VersionResponse
import com.example.pullit.util.AppLanguage
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Client for the app's own backend at [BASE_URL]. Every call runs on [Dispatchers.IO] and fails
 * with an [ApiError]: non-2xx answers go through [classifyHttpError], a timeout becomes
 * [ApiError.Timeout], any other I/O failure [ApiError.NetworkError] and an unreadable answer
 * [ApiError.DecodingError].
 */
object ApiClient {

    /** Server address without a trailing slash; the `pullit.server` system property overrides it. */
    val BASE_URL: String
        get() = System.getProperty("pullit.server") ?: "http://127.0.0.1:8787"

    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    @Volatile
    private var userIdProvider: () -> String? = { null }

    /** Supplies the signed-in user's id that [applyCommonHeaders] sends. */
    fun setUserIdProvider(provider: () -> String?) {
        userIdProvider = provider
    }

    /** Sends the signed-in user's id (when there is one) and the app language. */
    fun applyCommonHeaders(connection: HttpURLConnection) {
        connection.setRequestProperty("Accept", "application/json")
        userIdProvider()?.let { connection.setRequestProperty("X-User-Id", it) }
        AppLanguage.storedLanguage.takeIf { it.isNotBlank() }
            ?.let { connection.setRequestProperty("Accept-Language", it) }
    }

    /** Generates a recipe from the page at [url]. */
    suspend fun importFromLink(url: String): BackendRecipe =
        importRecipe("/api/import/link", ImportLinkRequest.serializer(), ImportLinkRequest(url, language()))

    /** Generates a recipe from pasted [text]. */
    suspend fun importFromText(text: String): BackendRecipe =
        importRecipe("/api/import/text", ImportTextRequest.serializer(), ImportTextRequest(text, language()))

    /** Generates a recipe from a photo of one. */
    suspend fun importFromPhoto(imageBytes: ByteArray): BackendRecipe =
        importRecipe(
            "/api/import/photo",
            ImportPhotoRequest.serializer(),
            ImportPhotoRequest(encodeImage(imageBytes), language()),
        )

    suspend fun suggestRecipes(ingredients: List<String>, count: Int = 3): List<RecipeRecommendation> =
        post(
            "/api/suggest",
            SuggestRecipesRequest.serializer(),
            SuggestRecipesRequest(ingredients, count, language()),
            SuggestRecipesResponse.serializer(),
        ).recipes

    suspend fun recognizeIngredients(imageBytes: ByteArray): IngredientRecognitionResponse =
        post(
            "/api/recognize-ingredients",
            RecognizeIngredientsRequest.serializer(),
            RecognizeIngredientsRequest(encodeImage(imageBytes), language()),
            IngredientRecognitionResponse.serializer(),
        )

    /** Groups grocery item names; each answered item carries the name it was sent under. */
    suspend fun categorizeGroceries(items: List<String>): List<CategorizeGroceryCategory> =
        post(
            "/api/categorize-grocery",
            CategorizeGroceryRequest.serializer(),
            CategorizeGroceryRequest(items, language()),
            CategorizeGroceryResponse.serializer(),
        ).categories

    /** The latest Android version the server offers. */
    suspend fun fetchLatestVersion(): String =
        request("GET", "/api/version", null, VersionResponse.serializer()).android

    /** A recipe answer with `isRecipe = false` is reported as [ApiError.NotRecipe]. */
    private suspend fun <T> importRecipe(path: String, serializer: KSerializer<T>, body: T): BackendRecipe {
        val recipe = post(path, serializer, body, BackendRecipe.serializer())
        if (!recipe.isRecipe) throw ApiError.NotRecipe
        return recipe
    }

    private fun language(): String = AppLanguage.storedLanguage

    private fun encodeImage(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    private suspend fun <T, R> post(
        path: String,
        requestSerializer: KSerializer<T>,
        body: T,
        responseSerializer: KSerializer<R>,
    ): R = request("POST", path, json.encodeToString(requestSerializer, body), responseSerializer)

    private suspend fun <R> request(
        method: String,
        path: String,
        body: String?,
        responseSerializer: KSerializer<R>,
    ): R = withContext(Dispatchers.IO) {
        val connection = URL(BASE_URL + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Content-Type", "application/json")
            applyCommonHeaders(connection)
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }

            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                val errorBody = try {
                    connection.errorStream?.bufferedReader(Charsets.UTF_8)?.readText()
                } catch (error: Exception) {
                    null
                }
                throw classifyHttpError(responseCode, errorBody)
            }
            val text = connection.inputStream.bufferedReader(Charsets.UTF_8).readText()
            json.decodeFromString(responseSerializer, text)
        } catch (error: ApiError) {
            throw error
        } catch (error: SocketTimeoutException) {
            throw ApiError.Timeout
        } catch (error: IOException) {
            throw ApiError.NetworkError(error)
        } catch (error: Exception) {
            throw ApiError.DecodingError(error)
        } finally {
            connection.disconnect()
        }
    }
}

@Serializable
private data class ImportLinkRequest(val url: String, val language: String)

@Serializable
private data class ImportTextRequest(val text: String, val language: String)

@Serializable
private data class ImportPhotoRequest(val image: String, val language: String)

@Serializable
private data class SuggestRecipesResponse(val recipes: List<RecipeRecommendation> = emptyList())

@Serializable
private data class CategorizeGroceryRequest(val items: List<String>, val language: String)

@Serializable
private data class CategorizeGroceryResponse(val categories: List<CategorizeGroceryCategory> = emptyList())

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
