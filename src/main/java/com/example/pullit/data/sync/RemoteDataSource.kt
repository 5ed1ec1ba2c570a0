/*
 * Each remote table has a fetch by user id and a batch upsert of its row type. Deletes take a row
 * id together with the user id. Grocery items are deleted by a list of ids, and cookbook-recipe
 * links are deleted for a whole cookbook at once.
 */
package com.example.pullit.data.sync

/**
 * The remote side of sync: reads a user's rows, upserts rows by primary key, and deletes rows.
 * SupabaseRemoteDataSource is the implementation over the Supabase tables.
 */
interface RemoteDataSource {
    suspend fun fetchRecipes(userId: String): List<SupabaseRecipe>
    suspend fun fetchCookbooks(userId: String): List<SupabaseCookbook>
    suspend fun fetchCookbookRecipes(userId: String): List<SupabaseCookbookRecipe>
    suspend fun fetchMealPlanItems(userId: String): List<SupabaseMealPlanItem>
    suspend fun fetchGroceryItems(userId: String): List<SupabaseGroceryItem>

    suspend fun upsertRecipes(rows: List<SupabaseRecipe>)
    suspend fun upsertCookbooks(rows: List<SupabaseCookbook>)
    suspend fun upsertCookbookRecipes(rows: List<SupabaseCookbookRecipe>)
    suspend fun upsertMealPlanItems(rows: List<SupabaseMealPlanItem>)
    suspend fun upsertGroceryItems(rows: List<SupabaseGroceryItem>)

    suspend fun deleteRecipe(recipeId: String, userId: String)
    suspend fun deleteCookbook(cookbookId: String, userId: String)
    suspend fun deleteMealPlanItem(id: String, userId: String)
    suspend fun deleteGroceryItems(ids: List<String>, userId: String)
    suspend fun deleteCookbookRecipesFor(cookbookId: String, userId: String)
}
