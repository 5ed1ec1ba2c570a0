package com.example.pullit.service

import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PublicRecipeService {

    /**
     * Each failure keeps its underlying cause, so callers can tell whether the fetch or the local
     * save failed.
     */
    sealed class ImportError : Exception() {
        data object InvalidId : ImportError()
        data class FetchFailed(override val cause: Throwable) : ImportError()
        data class PersistenceFailed(override val cause: Throwable) : ImportError()
    }

    suspend fun importRecipe(remoteId: String, dao: RecipeDao): Recipe {
        val cleanId = remoteId.trim()
        // A blank or whitespace-only id is rejected before any network call is made.
        if (cleanId.isEmpty()) throw ImportError.InvalidId

        val dto = try {
            withContext(Dispatchers.IO) {
                val connection = URL(ApiClient.BASE_URL + "/api/public/recipes/${cleanId}")
                    .openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("Content-Type", "application/json")
                    ApiClient.applyCommonHeaders(connection)
                    // Connecting and reading may each take up to 30 seconds.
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
                    // Anything that is neither an ApiError nor an IOException, such as a JSON
                    // parse failure, is reported as DecodingError.
                    throw ApiError.DecodingError(error)
                } finally {
                    // Runs on success and on every failure path.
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
        val recipe = dto.toRecipe()

        try {
            dao.upsert(recipe)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            throw ImportError.PersistenceFailed(error)
        }
        // A push is scheduled only after the upsert succeeded.
        AppSyncScheduler.enqueuePush()
        return recipe
    }
}
