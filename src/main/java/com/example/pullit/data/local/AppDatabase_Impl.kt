/*
 * Implements the AppDatabase over four SQLite tables: recipes, cookbooks, meal_plan_items and
 * grocery_items. On open, Room asks createOpenDelegate for a delegate. That delegate creates the
 * tables in a new file, checks an existing file's columns against the expected layout, and starts
 * change tracking on each open. Each DAO is built on first use and given this database, so all
 * four share its connections and its tracker. The four table names appear in the create SQL, drop
 * SQL, validation, invalidation tracker and clearAllTables, and must stay identical across all of
 * them.
 */
package com.example.pullit.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first recipeDao() call and reused afterwards; Kotlin's default lazy is
   * synchronized, so two threads asking at once still get a single RecipeDao_Impl.
   */
  private val _recipeDao: Lazy<RecipeDao> = lazy {
    RecipeDao_Impl(this)
  }

  /**
   * Same single-instance, first-use construction as the recipe DAO, for cookbooks.
   */
  private val _cookbookDao: Lazy<CookbookDao> = lazy {
    CookbookDao_Impl(this)
  }

  /**
   * Same single-instance, first-use construction, for meal plan items.
   */
  private val _mealPlanDao: Lazy<MealPlanDao> = lazy {
    MealPlanDao_Impl(this)
  }

  /**
   * Same single-instance, first-use construction, for grocery items.
   */
  private val _groceryDao: Lazy<GroceryDao> = lazy {
    GroceryDao_Impl(this)
  }

  /**
   * Builds the delegate Room uses to create, check and open the file at schema version 2. The
   * first string passed here is the same one written into room_master_table by createAllTables, so
   * the two must be changed together.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "ac2226fb763a9631e63f3bfa91a25e2b", "15bf6eee80903560fe59abc21fbdd3d4") {
      // Runs only for a fresh database. IF NOT EXISTS leaves any table that is already present
      // untouched. True/false fields such as favorited, checked and needsSync are stored as
      // INTEGER. Columns named with a Json suffix are plain TEXT holding serialized lists or
      // objects. Every NOT NULL here must match notNull=true in onValidateSchema, or the next open
      // fails validation.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recipes` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `imageUrl` TEXT, `videoUrl` TEXT, `desc` TEXT, `cookTime` TEXT, `calories` TEXT, `servings` INTEGER NOT NULL, `nutritionJson` TEXT, `ingredientsJson` TEXT, `stepsJson` TEXT, `sourceUrl` TEXT, `transcription` TEXT, `labelsJson` TEXT, `createdAt` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `favorited` INTEGER NOT NULL, `cookbookIdsJson` TEXT, `coverImagePath` TEXT, `galleryUrlsJson` TEXT, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cookbooks` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `recipeIdsJson` TEXT, `tagsJson` TEXT, `sortOrder` INTEGER NOT NULL, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `meal_plan_items` (`id` TEXT NOT NULL, `recipeId` TEXT NOT NULL, `servings` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `grocery_items` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `amount` TEXT NOT NULL, `checked` INTEGER NOT NULL, `category` TEXT, `fromRecipesJson` TEXT, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Bookkeeping table, created after the entity tables; it is not listed in dropAllTables,
        // clearAllTables or the invalidation tracker.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row: running this again overwrites the
        // stored string instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ac2226fb763a9631e63f3bfa91a25e2b')")
      }

      // Removes the four entity tables in the same order they are created. room_master_table is
      // left in place, so its row is overwritten rather than duplicated when createAllTables runs
      // again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `recipes`")
        connection.execSQL("DROP TABLE IF EXISTS `cookbooks`")
        connection.execSQL("DROP TABLE IF EXISTS `meal_plan_items`")
        connection.execSQL("DROP TABLE IF EXISTS `grocery_items`")
      }

      // Attaches the invalidation tracker to this connection on every open, so writes through any
      // DAO can notify observers of the four tables.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step; with no shadow tables declared in
      // createInvalidationTracker, it has no FTS tables of this schema to act on.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Builds an expected TableInfo for each table, reads the live one with TableInfo.read and
      // compares the two. Tables are checked in the order recipes, cookbooks, meal_plan_items,
      // grocery_items, and the first mismatch returns at once, so a broken recipes table hides any
      // later mismatch.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsRecipes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, notNull, primary-key position and default value.
        // Here "id" is TEXT, not null, position 1, so it matches PRIMARY KEY(`id`). Every other
        // column uses position 0, meaning not part of the key.
        _columnsRecipes.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("desc", TableInfo.Column("desc", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("cookTime", TableInfo.Column("cookTime", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("calories", TableInfo.Column("calories", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // servings is an INTEGER with notNull=true, matching `servings` INTEGER NOT NULL in the
        // create SQL; dropping NOT NULL on either side alone would fail the comparison.
        _columnsRecipes.put("servings", TableInfo.Column("servings", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("nutritionJson", TableInfo.Column("nutritionJson", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("ingredientsJson", TableInfo.Column("ingredientsJson", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("stepsJson", TableInfo.Column("stepsJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("sourceUrl", TableInfo.Column("sourceUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("transcription", TableInfo.Column("transcription", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("labelsJson", TableInfo.Column("labelsJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("favorited", TableInfo.Column("favorited", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("cookbookIdsJson", TableInfo.Column("cookbookIdsJson", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("coverImagePath", TableInfo.Column("coverImagePath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("galleryUrlsJson", TableInfo.Column("galleryUrlsJson", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the live table must have no foreign keys and no indices; an index added
        // to the file by hand would make this table fail validation.
        val _foreignKeysRecipes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecipes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecipes: TableInfo = TableInfo("recipes", _columnsRecipes, _foreignKeysRecipes,
            _indicesRecipes)
        // Reads the columns, foreign keys and indices that SQLite reports for the table as it
        // exists in the opened file.
        val _existingRecipes: TableInfo = TableInfo.read(connection, "recipes")
        if (!_infoRecipes.equals(_existingRecipes)) {
          // Returns failure with the entity class name and both descriptions. Expected is printed
          // first, then Found after a blank line, so a diff of the two blocks shows the drift.
          return RoomOpenDelegate.ValidationResult(false, """
              |recipes(com.example.pullit.data.model.Recipe).
              | Expected:
              |""".trimMargin() + _infoRecipes + """
              |
              | Found:
              |""".trimMargin() + _existingRecipes)
        }
        // Same check for cookbooks: id is the only key column, and sortOrder, needsSync and
        // updatedAt must be NOT NULL integers.
        val _columnsCookbooks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCookbooks.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("recipeIdsJson", TableInfo.Column("recipeIdsJson", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("tagsJson", TableInfo.Column("tagsJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCookbooks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCookbooks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCookbooks: TableInfo = TableInfo("cookbooks", _columnsCookbooks,
            _foreignKeysCookbooks, _indicesCookbooks)
        val _existingCookbooks: TableInfo = TableInfo.read(connection, "cookbooks")
        if (!_infoCookbooks.equals(_existingCookbooks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cookbooks(com.example.pullit.data.model.Cookbook).
              | Expected:
              |""".trimMargin() + _infoCookbooks + """
              |
              | Found:
              |""".trimMargin() + _existingCookbooks)
        }
        // Same check for meal_plan_items. Nothing in this schema declares a foreign key from
        // recipeId to recipes.
        val _columnsMealPlanItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMealPlanItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // recipeId must be non-null TEXT, but no constraint ties it to an existing recipe row.
        _columnsMealPlanItems.put("recipeId", TableInfo.Column("recipeId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("servings", TableInfo.Column("servings", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMealPlanItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMealPlanItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMealPlanItems: TableInfo = TableInfo("meal_plan_items", _columnsMealPlanItems,
            _foreignKeysMealPlanItems, _indicesMealPlanItems)
        val _existingMealPlanItems: TableInfo = TableInfo.read(connection, "meal_plan_items")
        if (!_infoMealPlanItems.equals(_existingMealPlanItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |meal_plan_items(com.example.pullit.data.model.MealPlanItem).
              | Expected:
              |""".trimMargin() + _infoMealPlanItems + """
              |
              | Found:
              |""".trimMargin() + _existingMealPlanItems)
        }
        // Same check for grocery_items: name and amount are required text, while category and
        // fromRecipesJson may be null.
        val _columnsGroceryItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroceryItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("amount", TableInfo.Column("amount", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("checked", TableInfo.Column("checked", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("category", TableInfo.Column("category", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("fromRecipesJson", TableInfo.Column("fromRecipesJson", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroceryItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroceryItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroceryItems: TableInfo = TableInfo("grocery_items", _columnsGroceryItems,
            _foreignKeysGroceryItems, _indicesGroceryItems)
        val _existingGroceryItems: TableInfo = TableInfo.read(connection, "grocery_items")
        if (!_infoGroceryItems.equals(_existingGroceryItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |grocery_items(com.example.pullit.data.model.GroceryItem).
              | Expected:
              |""".trimMargin() + _infoGroceryItems + """
              |
              | Found:
              |""".trimMargin() + _existingGroceryItems)
        }
        // Reached only when all four tables match; the null message signals success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // No extra work after first-time creation; createAllTables already wrote every table and the
      // master row.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // No extra work after migrations finish; onValidateSchema still runs its column checks.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty: there are no FTS shadow tables and no views. Only the four named tables
   * are observed, and these names must match the create SQL or change notifications are lost.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "recipes", "cookbooks",
        "meal_plan_items", "grocery_items")
  }

  public override fun clearAllTables() {
    // Clears the rows of the four tables without dropping them. The false flag goes with the fact
    // that none of these tables declares a foreign key in the validation sets.
    super.performClear(false, "recipes", "cookbooks", "meal_plan_items", "grocery_items")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can check that every required converter has been supplied to the database.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(RecipeDao::class, RecipeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CookbookDao::class, CookbookDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MealPlanDao::class, MealPlanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroceryDao::class, GroceryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty: this database supplies no automatic-migration spec classes.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The list is empty, so this class contributes no automatic migrations from earlier versions up
   * to version 2.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the shared lazily built instance; each DAO accessor below does the same for its own
   * table.
   */
  public override fun recipeDao(): RecipeDao = _recipeDao.value

  public override fun cookbookDao(): CookbookDao = _cookbookDao.value

  public override fun mealPlanDao(): MealPlanDao = _mealPlanDao.value

  public override fun groceryDao(): GroceryDao = _groceryDao.value
}
