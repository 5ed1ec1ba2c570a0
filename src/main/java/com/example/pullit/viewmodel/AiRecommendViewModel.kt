/*
 * Keeps the ingredient list, suggestions, busy flags and last error in StateFlows for the screens
 * to collect. Recognition and suggestion each run on viewModelScope behind their own busy flag.
 * Each clears the error when it starts; on failure it records the error together with a closure
 * that retry replays. Saving converts a suggestion into a Recipe, writes it and schedules a push.
 */
package com.example.pullit.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeRecommendation
import com.example.pullit.data.model.Step
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * AI recommend: an ingredient list (typed, or recognized from a photo), recipe suggestions for it,
 * and saving a suggestion as a recipe. SuggestionDetailScreen reads [suggestions] by index, so it
 * must be given the same instance as the AI recommend screen.
 */
class AiRecommendViewModel(application: Application) : AndroidViewModel(application) {
    private val recipeDao = AppDatabase.getInstance(application).recipeDao()
    /**
     * Used here only to encode the ingredient and step lists that are stored with a saved recipe.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Kept in insertion order, with no two names equal when case is ignored.
     */
    private val _ingredients = MutableStateFlow<List<String>>(emptyList())
    val ingredients: StateFlow<List<String>> = _ingredients.asStateFlow()

    private val _suggestions = MutableStateFlow<List<RecipeRecommendation>>(emptyList())
    val suggestions: StateFlow<List<RecipeRecommendation>> = _suggestions.asStateFlow()

    private val _isAnalyzing = MutableStateFlow(false)
    /** True while a photo is being recognized. */
    val isAnalyzing: StateFlow<Boolean> = _isAnalyzing.asStateFlow()

    private val _isGenerating = MutableStateFlow(false)
    /** True while suggestions are being generated. */
    val isGenerating: StateFlow<Boolean> = _isGenerating.asStateFlow()

    private val _error = MutableStateFlow<Throwable?>(null)
    /** The failure of the last recognition or suggestion request; null once one succeeds. */
    val error: StateFlow<Throwable?> = _error.asStateFlow()

    /** The request that failed last, run again by [retry]. */
    private var failedRequest: (() -> Unit)? = null

    /**
     * Adds a typed ingredient. The text is trimmed; blank text and a name already in the list
     * (ignoring case) are ignored.
     */
    fun addIngredient(name: String) {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return
        // update makes the check-and-append atomic. After "Egg" has been added, " egg " is trimmed
        // to "egg" and ignored.
        _ingredients.update { list -> if (list.any { it.equals(trimmed, ignoreCase = true) }) list else list + trimmed }
    }

    /** Removes the ingredient at [index]; an index outside the list does nothing. */
    fun removeIngredient(index: Int) {
        _ingredients.update { list -> if (index in list.indices) list.filterIndexed { i, _ -> i != index } else list }
    }

    /** Sends the photo for recognition and adds the ingredients found to the list. */
    fun recognizeIngredients(imageBytes: ByteArray) {
        // viewModelScope dispatches on Main.immediate, so when this is called from the main thread
        // the flag is set before launch returns, and a second call right after is dropped.
        if (_isAnalyzing.value) return
        viewModelScope.launch {
            _isAnalyzing.value = true
            _error.value = null
            try {
                val response = ApiClient.recognizeIngredients(imageBytes)
                // Each recognized name goes through addIngredient, so it gets the same trimming
                // and case-insensitive de-duplication as typed ones.
                response.ingredients.forEach { addIngredient(it.name) }
                // Clears the closure so that a later retry cannot replay a request that has since
                // succeeded.
                failedRequest = null
            } catch (e: CancellationException) {
                // Rethrown so that cancellation, when the ViewModel is cleared, is not recorded as
                // an error.
                throw e
            } catch (e: Exception) {
                _error.value = e
                // Captures the same bytes, so retry re-sends the same photo.
                failedRequest = { recognizeIngredients(imageBytes) }
            } finally {
                _isAnalyzing.value = false
            }
        }
    }

    /** Asks for suggestions for the current ingredients; does nothing when the list is empty. */
    fun getSuggestions() {
        // The list is read before the launch, so the suggestions are for the ingredients as they
        // were at the time of the call.
        val current = _ingredients.value
        if (current.isEmpty() || _isGenerating.value) return
        viewModelScope.launch {
            _isGenerating.value = true
            _error.value = null
            try {
                // Replaces the whole list on success. A failure leaves the previous suggestions in
                // place.
                _suggestions.value = ApiClient.suggestRecipes(current)
                failedRequest = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _error.value = e
                // Unlike the recognition retry, this calls getSuggestions again, so it reads
                // whatever the ingredient list is at retry time.
                failedRequest = { getSuggestions() }
            } finally {
                _isGenerating.value = false
            }
        }
    }

    /** Runs the request that failed last again. */
    fun retry() {
        val request = failedRequest ?: return
        // Cleared before running, so a new failure stores a fresh closure. If the replayed call is
        // dropped because a request is already busy, nothing is left to retry.
        failedRequest = null
        request()
    }

    /**
     * Saves the suggestion as a new recipe: each ingredient line becomes an ingredient name, each
     * step a numbered step. The recipe is stored dirty and pushed.
     */
    fun saveRecipeFromSuggestion(suggestion: RecipeRecommendation) {
        viewModelScope.launch {
            // A blank description becomes null. Blank lines are removed before numbering, so the
            // steps "Boil", "", "Serve" get orders 1 and 2.
            val recipe = Recipe(
                title = suggestion.title,
                desc = suggestion.description.ifBlank { null },
                calories = suggestion.calories,
                ingredientsJson = json.encodeToString(
                    suggestion.ingredients.filter { it.isNotBlank() }.map { Ingredient(name = it.trim()) }
                ),
                stepsJson = json.encodeToString(
                    suggestion.steps.filter { it.isNotBlank() }
                        .mapIndexed { i, step -> Step(order = i + 1, instruction = step.trim()) }
                ),
            )
            // The push is scheduled only after the row has been written.
            recipeDao.upsert(recipe.markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }
}
