/*
 * Checks the DAO rules for cookbooks, meal plan items and grocery items against an in-memory
 * AppDatabase that is closed after each test. Each test inserts a few rows, then walks through
 * lookups, ordering, the needsSync dirty flag with markClean, and the different deletes, asserting
 * the table contents after each step. The steps build on one another, so every expected list
 * depends on all the operations before it.
 */
package com.example.pullit

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the hand-written DAO implementations, on an in-memory AppDatabase. */
@RunWith(RobolectricTestRunner::class)
class DaoTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own empty in-memory
     * database and nothing carries over between tests.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()

    @After fun close() = db.close()

    /** CookbookDao_Impl: every column round-trips; ordered by title; dirty rows, markClean and the id-list deletes. */
    @Test fun cookbookDaoRules() = runBlocking {
        val dao = db.cookbookDao()
        // Every field is set to a non-default value, so the equality check against getById shows
        // that each column round-trips.
        val bakes = Cookbook("2", "Bakes", recipeIdsJson = "[\"r\"]", tagsJson = "[\"sweet\"]", sortOrder = 4, needsSync = true, updatedAt = 9)
        dao.upsertAll(listOf(Cookbook("1", "Soups", needsSync = true), bakes, Cookbook("3", "Curries")))
        assertEquals(bakes, dao.getById("2"))
        assertNull(dao.getById("missing"))
        // Rows come back sorted by title, not insertion order: Soups, Bakes and Curries are
        // returned as Bakes, Curries, Soups.
        assertEquals(listOf("Bakes", "Curries", "Soups"), dao.getAllList().map { it.title })
        assertEquals(setOf("1", "2"), dao.getDirty().map { it.id }.toSet())
        dao.markClean(listOf("1"))
        // An empty id list must be accepted and change nothing, so row 2 stays dirty.
        dao.markClean(emptyList())
        assertEquals(listOf("2"), dao.getDirty().map { it.id })
        // upsert replaces the row with id 2. Both the new title and needsSync=false take effect,
        // and the order re-sorts with Breads first.
        dao.upsert(bakes.copy(title = "Breads", needsSync = false))
        assertEquals(listOf("Breads", "Curries", "Soups"), dao.getAll().first().map { it.title })
        assertTrue(dao.getDirty().isEmpty())
        dao.deleteByIds(emptyList())
        // The empty deleteByIds above removes nothing. deleteNotIn keeps only the listed ids, so
        // Curries goes.
        dao.deleteNotIn(listOf("1", "2"))
        assertEquals(listOf("Breads", "Soups"), dao.getAllList().map { it.title })
        dao.deleteById("1")
        dao.deleteByIds(listOf("2"))
        assertTrue(dao.getAllList().isEmpty())
    }

    /** MealPlanDao_Impl: every column round-trips; existsByRecipeId; dirty rows and markClean; deletes. */
    @Test fun mealPlanDaoRules() = runBlocking {
        val dao = db.mealPlanDao()
        // a carries non-default servings, addedAt, needsSync and updatedAt, so getById's equality
        // shows each of those columns is stored.
        val a = MealPlanItem("a", "r1", servings = 3, addedAt = 100, needsSync = true, updatedAt = 7)
        dao.upsertAll(listOf(a, MealPlanItem("b", "r2", addedAt = 200)))
        assertEquals(a, dao.getById("a"))
        assertTrue(dao.existsByRecipeId("r1"))
        assertFalse(dao.existsByRecipeId("r3"))
        assertEquals(listOf("a"), dao.getDirty().map { it.id })
        dao.markClean(listOf("a"))
        // markClean changes only needsSync; every other column of a is unchanged.
        assertEquals(a.copy(needsSync = false), dao.getById("a"))
        assertTrue(dao.getDirty().isEmpty())
        dao.deleteByIds(listOf("a"))
        // Once the only item for r1 is deleted, existsByRecipeId reports false for it.
        assertFalse(dao.existsByRecipeId("r1"))
        assertEquals(listOf("b"), dao.getAll().first().map { it.id })
        dao.upsert(MealPlanItem("c", "r3"))
        // After c is upserted, b and c exist; deleteNotIn with c removes b.
        dao.deleteNotIn(listOf("c"))
        assertEquals(listOf("c"), dao.getAllList().map { it.id })
        dao.deleteAll()
        assertTrue(dao.getAllList().isEmpty())
    }

    /** GroceryDao_Impl: every column round-trips; unchecked first, then by category (none first) and name;
     *  dirty rows and markClean; deleteChecked keeps the unchecked items. */
    @Test fun groceryDaoRules() = runBlocking {
        val dao = db.groceryDao()
        // Cheese sets every optional column, so the getById equality covers them all.
        val cheese = GroceryItem("5", "Cheese", amount = "200 g", category = "Dairy", fromRecipesJson = "[\"Pizza\"]", needsSync = true, updatedAt = 3)
        dao.upsertAll(listOf(
            GroceryItem("1", "Milk", checked = true, category = "Dairy"), GroceryItem("2", "Apples", category = "Produce"),
            GroceryItem("3", "Bread"), GroceryItem("4", "Butter", category = "Dairy"), cheese,
        ))
        assertEquals(cheese, dao.getById("5"))
        // Unchecked items come first (Bread, Butter, Cheese, Apples) and checked Milk comes last.
        // Among the unchecked, Bread with no category precedes Dairy's Butter and Cheese, which
        // precede Produce's Apples, with names ascending inside each category.
        assertEquals(listOf("Bread", "Butter", "Cheese", "Apples", "Milk"), dao.getAllList().map { it.name })
        assertEquals(listOf("5"), dao.getDirty().map { it.id })
        dao.markClean(listOf("5"))
        assertTrue(dao.getDirty().isEmpty())
        // Only the checked Milk is removed, and the unchecked items keep their order.
        dao.deleteChecked()
        assertEquals(listOf("Bread", "Butter", "Cheese", "Apples"), dao.getAll().first().map { it.name })
        dao.deleteById("3")
        dao.deleteByIds(listOf("4"))
        // With 3 and 4 already gone, deleteNotIn with 5 removes Apples and leaves only Cheese.
        dao.deleteNotIn(listOf("5"))
        assertEquals(listOf("Cheese"), dao.getAllList().map { it.name })
        dao.deleteAll()
        assertTrue(dao.getAllList().isEmpty())
    }
}
