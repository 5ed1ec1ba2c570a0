/*
 * Decodes the backend's import answer and turns it into a local Recipe row. The conversion cleans
 * the ingredients and steps and turns nutrition into the string-based Nutrition model. It binds
 * OCR images to steps through StepImageMatcher and encodes the lists and labels as JSON with
 * ApiClient.json for the Recipe's text columns. One timestamp serves as creation, addition and
 * update time, and the row is flagged for sync.
 */
package com.example.pullit.service

import com.example.pullit.data.model.BackendIngredient
import com.example.pullit.data.model.BackendNutrition
import com.example.pullit.data.model.BackendStep
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.Step
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * The backend's answer to a link, text or photo import. `isRecipe = false` means the content
 * held no recipe. [ocrBlocks] are the texts read from the source's images, bound to steps by
 * [StepImageMatcher].
 */
@Serializable
data class BackendRecipe(
    val title: String = "",
    val description: String? = null,
    val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int? = null,
    val coverImage: String? = null,
    val sourceUrl: String? = null,
    val isRecipe: Boolean = true,
    val tags: List<String> = emptyList(),
    val ingredients: List<BackendIngredient> = emptyList(),
    val steps: List<BackendStep> = emptyList(),
    val nutrition: BackendNutrition? = null,
    val ocrBlocks: List<OcrTextBlock> = emptyList(),
)

/**
 * A new local recipe from an import answer, marked dirty so it is pushed. Nameless ingredients
 * and empty steps are dropped; steps are numbered by their order (or position) and get the OCR
 * images that match them.
 */
fun BackendRecipe.toRecipe(): Recipe {
    val json = ApiClient.json
    val ingredients = ingredients.mapNotNull { ingredient ->
        val name = ingredient.name?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        Ingredient(name, ingredient.amount.orEmpty(), ingredient.section)
    }
    val steps = steps
        .mapIndexedNotNull { index, step ->
            val instruction = step.instruction?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapIndexedNotNull null
            Step(step.order ?: (index + 1), instruction)
        }
        .sortedBy { it.order }
    val nutrition = nutrition?.let {
        Nutrition(
            calories = it.calories.orEmpty(),
            protein = it.protein.orEmpty(),
            fat = it.fat.orEmpty(),
            carbs = it.carbs.orEmpty(),
        )
    }
    val now = System.currentTimeMillis()
    return Recipe(
        title = title.trim(),
        imageUrl = coverImage,
        desc = description,
        cookTime = cookTime,
        calories = calories ?: nutrition?.calories?.takeIf { it.isNotEmpty() },
        servings = servings ?: 2,
        nutritionJson = nutrition?.let { json.encodeToString(Nutrition.serializer(), it) },
        ingredientsJson = json.encodeToString(ListSerializer(Ingredient.serializer()), ingredients),
        stepsJson = json.encodeToString(
            ListSerializer(Step.serializer()),
            StepImageMatcher.match(steps, ocrBlocks),
        ),
        sourceUrl = sourceUrl,
        labelsJson = tags.takeIf { it.isNotEmpty() }
            ?.let { json.encodeToString(RecipeLabels.serializer(), RecipeLabels(tags = it)) },
        createdAt = now,
        addedAt = now,
        needsSync = true,
        updatedAt = now,
    )
}
