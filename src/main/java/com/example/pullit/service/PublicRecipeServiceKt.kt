@file:JvmName("PublicRecipeServiceKt")

package com.example.pullit.service

import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.Step
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

fun PublicRecipeDTO.toRecipe(): Recipe {
    val json = ApiClient.json
    val ingredients = ingredients.orEmpty().map { Ingredient(it.name, it.amount, it.section) }
    // Steps are stored in ascending order whatever order the server sent them in.
    val steps = steps.orEmpty().sortedBy { it.order }.map { step ->
        Step(step.order, step.instruction, listOfNotNull(step.imageUrl))
    }
    val nutrition = nutrition?.let {
        // Numbers become strings, so a calories value of 250 is stored as "250" and a missing
        // value as "".
        Nutrition(
            calories = it.calories?.toString().orEmpty(),
            protein = it.protein?.toString().orEmpty(),
            fat = it.fat?.toString().orEmpty(),
            carbs = it.carbs?.toString().orEmpty(),
        )
    }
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
            // A list of two URLs becomes a JSON array string like ["a","b"]; a null gallery stays
            // null instead of becoming "[]".
            JsonArray(it.map { url -> JsonPrimitive(url) }).toString()
        },
        // Saved dirty, so the imported recipe is pushed to the user's own account.
        needsSync = true,
        addedAt = now,
    )
}
