/*
 * Implements RemoteDataSource over five Supabase Postgres tables, using the postgrest plugin of
 * the given client, which defaults to SupabaseManager.client. Fetches select whole rows and decode
 * them into the matching Supabase row types. Upserts send a batch in one request. Deletes are
 * filtered by id. Deleting a recipe or cookbook runs two requests in sequence: first its
 * cookbook_recipes links, then the parent row.
 */
package com.example.pullit.data.sync

import com.example.pullit.auth.SupabaseManager
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest

/**
 * Talks to the shared Supabase Postgres database. Queries select all columns
 * and are filtered by user where the table has a user_id column.
 */
class SupabaseRemoteDataSource(
    private val client: SupabaseClient = SupabaseManager.client
) : RemoteDataSource {

    /**
     * decodeList takes its element type from the declared return type. A user with no recipes gets
     * an empty list.
     */
    override suspend fun fetchRecipes(userId: String): List<SupabaseRecipe> =
        client.postgrest.from("recipes")
            .select { filter { eq("user_id", userId) } }
            .decodeList()

    override suspend fun fetchCookbooks(userId: String): List<SupabaseCookbook> =
        client.postgrest.from("cookbooks")
            .select { filter { eq("user_id", userId) } }
            .decodeList()

    override suspend fun fetchCookbookRecipes(userId: String): List<SupabaseCookbookRecipe> =
        // The join table is read without a user filter.
        client.postgrest.from("cookbook_recipes").select().decodeList()

    override suspend fun fetchMealPlanItems(userId: String): List<SupabaseMealPlanItem> =
        client.postgrest.from("meal_plan_items")
            .select { filter { eq("user_id", userId) } }
            .decodeList()

    override suspend fun fetchGroceryItems(userId: String): List<SupabaseGroceryItem> =
        client.postgrest.from("grocery_items")
            .select { filter { eq("user_id", userId) } }
            .decodeList()

    override suspend fun upsertRecipes(rows: List<SupabaseRecipe>) {
        // An empty batch returns early, so no request is sent for it.
        if (rows.isEmpty()) return
        // The whole list goes in one request, and each row is inserted or updated on key conflict.
        client.postgrest.from("recipes").upsert(rows)
    }

    override suspend fun upsertCookbooks(rows: List<SupabaseCookbook>) {
        if (rows.isEmpty()) return
        client.postgrest.from("cookbooks").upsert(rows)
    }

    override suspend fun upsertCookbookRecipes(rows: List<SupabaseCookbookRecipe>) {
        if (rows.isEmpty()) return
        client.postgrest.from("cookbook_recipes").upsert(rows)
    }

    override suspend fun upsertMealPlanItems(rows: List<SupabaseMealPlanItem>) {
        if (rows.isEmpty()) return
        client.postgrest.from("meal_plan_items").upsert(rows)
    }

    override suspend fun upsertGroceryItems(rows: List<SupabaseGroceryItem>) {
        if (rows.isEmpty()) return
        client.postgrest.from("grocery_items").upsert(rows)
    }

    override suspend fun deleteRecipe(recipeId: String, userId: String) {
        // Remove its links first, then drop the row itself.
        client.postgrest.from("cookbook_recipes").delete { filter { eq("recipe_id", recipeId) } }
        // The two filters combine with AND. An id owned by another user matches nothing here, yet
        // the link delete above has already run.
        client.postgrest.from("recipes").delete {
            filter {
                eq("id", recipeId)
                eq("user_id", userId)
            }
        }
    }

    override suspend fun deleteCookbook(cookbookId: String, userId: String) {
        // Links are matched by cookbook_id alone, before the cookbook row is removed by both id
        // and owner.
        client.postgrest.from("cookbook_recipes").delete { filter { eq("cookbook_id", cookbookId) } }
        client.postgrest.from("cookbooks").delete {
            filter {
                eq("id", cookbookId)
                eq("user_id", userId)
            }
        }
    }

    override suspend fun deleteMealPlanItem(id: String, userId: String) {
        client.postgrest.from("meal_plan_items").delete {
            filter {
                eq("id", id)
                eq("user_id", userId)
            }
        }
    }

    /**
     * One request per id, each limited to this user's rows.
     */
    override suspend fun deleteGroceryItems(ids: List<String>, userId: String) {
        // Three ids make three sequential requests, and an empty list makes none. If one request
        // throws, the loop ends and the remaining ids stay.
        for (id in ids) {
            client.postgrest.from("grocery_items").delete {
                filter {
                    eq("id", id)
                    eq("user_id", userId)
                }
            }
        }
    }

    override suspend fun deleteCookbookRecipesFor(cookbookId: String, userId: String) {
        // Clears every link of the cookbook but keeps the cookbook row, unlike deleteCookbook.
        client.postgrest.from("cookbook_recipes").delete { filter { eq("cookbook_id", cookbookId) } }
    }
}
