/*
 * Tests sync between the local Room database and the server. It covers pushing dirty rows, pulling
 * them into an empty database, deleting remotely, pulling on sign-in and on foreground, and
 * merging a pull with unpushed local rows. Writes go through view models or DAOs and are marked
 * dirty, and SyncEngine pushes them and clears the mark. Server state is read with serverRows,
 * while a second in-memory database or a second client acts as another device. The await helper
 * runs the main looper, where the view models' coroutines run, while it polls.
 */
package com.example.pullit

import com.example.pullit.AppTestSupport.serverRows
import android.os.Looper
import androidx.room.Room
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.SupabaseRemoteDataSource
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.data.sync.formatSupabaseDate
import com.example.pullit.data.sync.markDirty
import com.example.pullit.data.sync.parseSupabaseDate
import com.example.pullit.viewmodel.MealPlanViewModel
import com.example.pullit.viewmodel.RecipeListViewModel
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    init { AppTestSupport.prepare() }

    /**
     * Getters rather than fields, so every read returns what AppTestSupport currently holds.
     */
    private val app get() = AppTestSupport.app
    private val db get() = AppTestSupport.db

    /** J23: writes through the view models reach the stand-in after the debounce, a fresh database
     *  pulls them all back (with the cookbook's recipe ids), and deletes reach the server. */
    @Test fun writesArePushedPulledBackAndDeletedRemotely() {
        AppTestSupport.signUpNewUser()
        // Safe to assert non-null, since signUpNewUser has just signed a user in.
        val uid = app.authManager.getCurrentUserId()!!
        val recipes = RecipeListViewModel(app)
        val plan = MealPlanViewModel(app)
        val soup = AppTestSupport.recipe("Tomato Soup")
        recipes.saveRecipe(soup)
        recipes.createCookbook("Soups")
        // The cookbook's id is only known once it is saved, so the test polls the database until
        // the cookbook appears.
        val book = await { runBlocking { db.cookbookDao().getAllList().firstOrNull() } }
        recipes.addRecipeToCookbook(soup.id, book.id)
        plan.addToMealPlan(soup.id)
        plan.addCustomGroceryItem("Milk")
        // Waits until no table has dirty rows, meaning every write was pushed, and the cookbook's
        // link rows list exactly the soup. takeIf turns false into null so await keeps polling.
        await {
            val dirty = runBlocking {
                db.recipeDao().getDirty() + db.cookbookDao().getDirty() + db.mealPlanDao().getDirty() + db.groceryDao().getDirty()
            }
            val links = serverRows("cookbook_recipes", "cookbook_id=eq.${book.id}")
            (dirty.isEmpty() && links.map { it.jsonObject["recipe_id"]!!.jsonPrimitive.content } == listOf(soup.id)).takeIf { it }
        }
        // Exactly one row per table for this user, so a repeated push must not have created a
        // duplicate.
        for (table in listOf("recipes", "cookbooks", "meal_plan_items", "grocery_items")) {
            assertEquals(table, 1, serverRows(table, "user_id=eq.$uid").size)
        }

        // An empty new database, so everything it ends up with must have come from the server.
        val fresh = freshDb()
        runBlocking {
            SyncEngine(fresh).pullAll(uid)
            val pulled = fresh.recipeDao().getAllList().single()
            assertEquals("Tomato Soup", pulled.title)
            // Compares parsed JSON, so the key order or spacing the server returns does not
            // matter.
            assertEquals(Json.parseToJsonElement(soup.ingredientsJson!!), Json.parseToJsonElement(pulled.ingredientsJson!!))
            assertEquals(Json.parseToJsonElement(soup.stepsJson!!), Json.parseToJsonElement(pulled.stepsJson!!))
            val pulledBook = fresh.cookbookDao().getAllList().single()
            // The cookbook's recipe ids are rebuilt from the link rows into a JSON array holding
            // the soup's id.
            assertEquals("Soups" to "[\"${soup.id}\"]", pulledBook.title to pulledBook.recipeIdsJson)
            assertEquals(soup.id, fresh.mealPlanDao().getAllList().single().recipeId)
            assertEquals("Milk", fresh.groceryDao().getAllList().single().name)
        }
        fresh.close()

        // Removing the grocery item and deleting the recipe must remove both on the server, and
        // the recipe's removal must also clear its cookbook link.
        plan.removeGroceryItem(runBlocking { db.groceryDao().getAllList().single() })
        recipes.deleteRecipe(soup.id)
        await {
            (serverRows("grocery_items", "user_id=eq.$uid").isEmpty() && serverRows("recipes", "user_id=eq.$uid").isEmpty() &&
                serverRows("cookbook_recipes", "cookbook_id=eq.${book.id}").isEmpty()).takeIf { it }
        }
        // A pull after the deletes must not bring the deleted rows back locally.
        runBlocking {
            AppSyncScheduler.pullNow()
            assertEquals(0, db.groceryDao().getAllList().size + db.recipeDao().getAllList().size)
        }
    }

    /** J23: signing in pulls what another device pushed, and so does bringing the app to the foreground. */
    @Test fun pullsOnSignInAndOnForeground() {
        // A random address, so repeated runs do not collide with an existing account.
        val email = "cook-${UUID.randomUUID().toString().take(8)}@example.com"
        // A second client with in-memory session storage acts as another device, with its own
        // sign-in separate from the app's.
        val other = createSupabaseClient(TestServer.url, "stand-in-anon-key") {
            install(Auth) { sessionManager = MemorySessionManager(); codeVerifierCache = MemoryCodeVerifierCache() }
            install(Postgrest)
        }
        runBlocking { other.auth.signUpWith(Email) { this.email = email; password = "secret123" } }
        val uid = other.auth.currentUserOrNull()!!.id
        val otherDb = freshDb()
        // A SyncEngine on this client's data source pushes as the other device's user.
        val otherEngine = SyncEngine(otherDb, SupabaseRemoteDataSource(other))
        fun pushFromOtherDevice(title: String) = runBlocking {
            // markDirty is what makes pushAll send the row.
            otherDb.recipeDao().upsert(AppTestSupport.recipe(title).markDirty())
            otherEngine.pushAll(uid)
        }
        fun localTitles() = runBlocking { db.recipeDao().getAllList().map { it.title }.toSet() }

        pushFromOtherDevice("Pancakes")
        // After sign-in, the app pulls on its own; the test only waits for the title to appear.
        runBlocking { app.authManager.signIn(email, "secret123") }
        await { localTitles().takeIf { "Pancakes" in it } }

        pushFromOtherDevice("Waffles")
        // Runs the app's androidx startup initializers, as a process start would, before the
        // activity is launched into the foreground.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.pullit.androidx-startup")
        ActivityScenario.launch(MainActivity::class.java).use {
            await { localTitles().takeIf { "Waffles" in it } }
        }
        otherDb.close()
    }

    /** A pull removes clean local rows that the server doesn't have and keeps dirty (unpushed) ones,
     *  for each table, whether the server has some rows of that table or none; unpushed edits of rows
     *  the server has (a renamed recipe, a recipe added to a cookbook) stay too. */
    @Test fun pullKeepsDirtyRowsAndDropsCleanOnesTheServerLacks() {
        AppTestSupport.signUpNewUser()
        val uid = app.authManager.getCurrentUserId()!!
        // Its own engine and database let the test build exactly the local state that the pull
        // meets.
        val fresh = freshDb()
        val engine = SyncEngine(fresh)
        runBlocking {
            val served = AppTestSupport.recipe("On the server").markDirty()
            fresh.recipeDao().upsert(served)
            fresh.cookbookDao().upsert(Cookbook("c0", "Kept").markDirty())
            // After this push, the server has this user's one recipe and cookbook c0, and no meal
            // plan or grocery rows.
            engine.pushAll(uid)
            // Edits made after the push are dirty again and must survive the pull.
            fresh.recipeDao().upsert(served.copy(title = "Edited here").markDirty())
            fresh.cookbookDao().upsert(Cookbook("c0", "Kept", recipeIdsJson = "[\"${served.id}\"]").markDirty())
            // Each table now holds clean rows the server lacks ("Deleted elsewhere", c1, m1, g1)
            // next to dirty ones.
            fresh.recipeDao().upsertAll(listOf(AppTestSupport.recipe("Deleted elsewhere"), AppTestSupport.recipe("Not pushed").markDirty()))
            fresh.cookbookDao().upsertAll(listOf(Cookbook("c1", "Gone"), Cookbook("c2", "New", recipeIdsJson = "[\"r\"]").markDirty()))
            fresh.mealPlanDao().upsertAll(listOf(MealPlanItem("m1", "r"), MealPlanItem("m2", "r").markDirty()))
            fresh.groceryDao().upsertAll(listOf(GroceryItem("g1", "Salt"), GroceryItem("g2", "Milk").markDirty()))
            engine.pullAll(uid)
            // Both recipes left are dirty: the local edit replaces the server's title, and the
            // unpushed recipe stays.
            assertEquals(setOf("Edited here" to true, "Not pushed" to true), fresh.recipeDao().getAllList().map { it.title to it.needsSync }.toSet())
            assertEquals(setOf("Kept" to "[\"${served.id}\"]", "New" to "[\"r\"]"), fresh.cookbookDao().getAllList().map { it.title to it.recipeIdsJson }.toSet())
            // Meal plan and grocery have no rows on the server, yet only their clean rows go.
            assertEquals(listOf("m2"), fresh.mealPlanDao().getAllList().map { it.id })
            assertEquals(listOf("Milk"), fresh.groceryDao().getAllList().map { it.name })
        }
        fresh.close()
    }

    /** Supabase timestamps: 2, 3 or 6 fractional digits (or none), Z or an offset, T or a space. */
    @Test fun supabaseDatesParseInEachShape() {
        val t = 1714566896000L // 2024-05-01T12:34:56Z
        // Two fractional digits mean hundredths: ".12" gives 120 ms, not 12.
        assertEquals(t + 120, parseSupabaseDate("2024-05-01T12:34:56.12Z"))
        assertEquals(t + 123, parseSupabaseDate("2024-05-01T12:34:56.123Z"))
        // Six digits give milliseconds: ".123456" yields 123.
        assertEquals(t + 123, parseSupabaseDate("2024-05-01T12:34:56.123456+00:00"))
        // A space in place of T parses the same.
        assertEquals(t + 123, parseSupabaseDate("2024-05-01 12:34:56.123456+00:00"))
        assertEquals(t, parseSupabaseDate("2024-05-01T12:34:56Z"))
        // An offset of +01:00 means the clock is an hour ahead of UTC, so the instant is 3,600,000
        // ms earlier than the same clock time with Z.
        assertEquals(t - 3_600_000, parseSupabaseDate("2024-05-01T12:34:56+01:00"))
        // Output of formatSupabaseDate parses back to the exact millisecond.
        assertEquals(t + 7, parseSupabaseDate(formatSupabaseDate(t + 7)))
        // Unparseable and null input both give null instead of throwing.
        assertNull(parseSupabaseDate("yesterday"))
        assertNull(parseSupabaseDate(null))
    }

    /**
     * An in-memory database starts empty and is gone once closed.
     */
    private fun freshDb() = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()

    /** Polls [probe] (running the main looper for the view models' coroutines) until it gives a value; bounded. */
    private fun <T : Any> await(timeoutMs: Long = 30_000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // A non-null result ends the wait and is returned, so callers get back the value they
            // waited for.
            probe()?.let { return it }
            // Fails with IllegalStateException only after the deadline, and always after at least
            // one probe.
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
            Thread.sleep(100)
        }
    }
}
