/*
 * Maps Recipe objects to rows of the recipes SQLite table and back for Room. Writes run through
 * performSuspending inside a transaction. upsert and upsertAll use an INSERT OR REPLACE adapter,
 * delete uses a delete-by-id adapter, and the id-list methods build an IN (...) statement with one
 * placeholder per id. Reads either run once on a read-only connection (getAllList, getById,
 * getDirty, count) or come back as a Flow from createFlow, which re-runs the query whenever the
 * recipes table is written (getAll, getFavorites). Every row reader resolves column positions by
 * name, turns SQL NULL into Kotlin null and turns stored 1/0 integers into booleans, while
 * needsSync links writes to sync through getDirty and markClean.
 */
package com.example.pullit.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The RoomDatabase passed to the constructor is the only source of connections. Both adapters are
 * built once in init and then reused by every write call, so they hold no per-call state.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL")
public class RecipeDao_Impl(
  __db: RoomDatabase,
) : RecipeDao {
  /**
   * Passed to performSuspending or createFlow in every method. Those calls supply the connection
   * and, for writes, open and close the transaction.
   */
  private val __db: RoomDatabase

  /**
   * Binds all 22 Recipe fields into the INSERT OR REPLACE statement. It is shared by upsert and
   * upsertAll.
   */
  private val __insertAdapterOfRecipe: EntityInsertAdapter<Recipe>

  /**
   * Matches rows by id alone. The remaining fields of the Recipe handed to delete play no part in
   * the statement.
   */
  private val __deleteAdapterOfRecipe: EntityDeleteOrUpdateAdapter<Recipe>
  init {
    this.__db = __db
    // Both adapters are anonymous objects. Each one supplies only its SQL text and a bind step,
    // and the adapter base class prepares, steps and closes the statement.
    this.__insertAdapterOfRecipe = object : EntityInsertAdapter<Recipe>() {
      // OR REPLACE turns the insert into an upsert. When a stored row clashes on a primary or
      // unique key, SQLite deletes it and inserts the new row, so every column takes the new value
      // and nothing is merged. The 22 placeholders match the column list one to one, in order, and
      // bind fills them by 1-based position.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `recipes` (`id`,`title`,`imageUrl`,`videoUrl`,`desc`,`cookTime`,`calories`,`servings`,`nutritionJson`,`ingredientsJson`,`stepsJson`,`sourceUrl`,`transcription`,`labelsJson`,`createdAt`,`addedAt`,`favorited`,`cookbookIdsJson`,`coverImagePath`,`galleryUrlsJson`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions must follow the column order in createQuery, from id at 1 and title at 2 through
      // updatedAt at 22. A new Recipe column needs a name in that list, one more ?, and a bind
      // call at the matching position. Without all three, values shift into the wrong columns or
      // the placeholder count stops matching.
      protected override fun bind(statement: SQLiteStatement, entity: Recipe) {
        // Recipe declares id and title non-null, so they are bound directly without a null branch.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        // Each nullable text field follows the same two-way pattern: bindNull when the Kotlin
        // value is null, bindText otherwise. This stores SQL NULL, which the readers below turn
        // back into null, rather than the text "null".
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpImageUrl)
        }
        val _tmpVideoUrl: String? = entity.videoUrl
        if (_tmpVideoUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpVideoUrl)
        }
        val _tmpDesc: String? = entity.desc
        if (_tmpDesc == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDesc)
        }
        val _tmpCookTime: String? = entity.cookTime
        if (_tmpCookTime == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCookTime)
        }
        val _tmpCalories: String? = entity.calories
        if (_tmpCalories == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCalories)
        }
        // servings is an Int widened to Long, because integers are bound as 64-bit values. The
        // readers narrow it back with toInt.
        statement.bindLong(8, entity.servings.toLong())
        val _tmpNutritionJson: String? = entity.nutritionJson
        if (_tmpNutritionJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpNutritionJson)
        }
        val _tmpIngredientsJson: String? = entity.ingredientsJson
        if (_tmpIngredientsJson == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpIngredientsJson)
        }
        val _tmpStepsJson: String? = entity.stepsJson
        if (_tmpStepsJson == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpStepsJson)
        }
        val _tmpSourceUrl: String? = entity.sourceUrl
        if (_tmpSourceUrl == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpSourceUrl)
        }
        val _tmpTranscription: String? = entity.transcription
        if (_tmpTranscription == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpTranscription)
        }
        val _tmpLabelsJson: String? = entity.labelsJson
        if (_tmpLabelsJson == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpLabelsJson)
        }
        // createdAt and addedAt are bound as raw Long values without conversion. getAll and
        // getFavorites sort on addedAt.
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.addedAt)
        // SQLite has no boolean type, so favorited is stored as 1 for true and 0 for false. For
        // example, a favorited recipe binds 1 at position 17, which is the value getFavorites
        // filters on.
        val _tmp: Int = if (entity.favorited) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        val _tmpCookbookIdsJson: String? = entity.cookbookIdsJson
        if (_tmpCookbookIdsJson == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpCookbookIdsJson)
        }
        val _tmpCoverImagePath: String? = entity.coverImagePath
        if (_tmpCoverImagePath == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpCoverImagePath)
        }
        val _tmpGalleryUrlsJson: String? = entity.galleryUrlsJson
        if (_tmpGalleryUrlsJson == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpGalleryUrlsJson)
        }
        // needsSync uses the same 1/0 encoding, bound at position 21. getDirty selects rows
        // holding 1, and markClean sets them back to 0.
        val _tmp_1: Int = if (entity.needsSync) 1 else 0
        statement.bindLong(21, _tmp_1.toLong())
        statement.bindLong(22, entity.updatedAt)
      }
    }
    this.__deleteAdapterOfRecipe = object : EntityDeleteOrUpdateAdapter<Recipe>() {
      // Only the id is compared. A Recipe with the same id but a different title or any other
      // differing field still removes the stored row.
      protected override fun createQuery(): String = "DELETE FROM `recipes` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Recipe) {
        // The single placeholder is parameter 1.
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * The arguments false and true mean a writable connection inside a transaction. If the insert
   * throws, the exception reaches the caller and the transaction does not commit.
   */
  public override suspend fun upsert(recipe: Recipe): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecipe.insert(_connection, recipe)
  }

  /**
   * All recipes are written inside one transaction, so either the whole batch is stored or, on
   * failure, none of it is. An empty list inserts nothing. When the list holds two recipes with
   * the same id, the later one wins, because its insert replaces the row the earlier one wrote.
   */
  public override suspend fun upsertAll(recipes: List<Recipe>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecipe.insert(_connection, recipes)
  }

  /**
   * Runs the delete adapter inside a write transaction. A recipe whose id is not in the table
   * deletes nothing and raises no error.
   */
  public override suspend fun delete(recipe: Recipe): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfRecipe.handle(_connection, recipe)
  }

  /**
   * Returns a Flow instead of suspending. createFlow runs the query when the flow is collected and
   * again after each observed write to the recipes table, emitting a fresh list each time. The
   * newest addedAt comes first, and rows with equal addedAt have no defined order between them.
   */
  public override fun getAll(): Flow<List<Recipe>> {
    val _sql: String = "SELECT * FROM recipes ORDER BY addedAt DESC"
    // The table-name array decides which invalidations trigger a re-query, and here only recipes
    // is watched. The false argument means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("recipes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is prepared for each run and closed in finally, so it is released even if
      // reading a row throws.
      try {
        // Column positions are looked up by name once per run rather than assumed from SELECT *
        // order. getColumnIndexOrThrow throws if a named column is absent from the result, so a
        // schema without one of these columns fails here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
        val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
        val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
        val _columnIndexOfIngredientsJson: Int = getColumnIndexOrThrow(_stmt, "ingredientsJson")
        val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
        val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
        val _columnIndexOfCookbookIdsJson: Int = getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
        val _columnIndexOfCoverImagePath: Int = getColumnIndexOrThrow(_stmt, "coverImagePath")
        val _columnIndexOfGalleryUrlsJson: Int = getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // The list starts empty, so an empty table yields an empty list and never null.
        val _result: MutableList<Recipe> = mutableListOf()
        // Each step call moves to the next row, and it returns false once the rows are exhausted,
        // which ends the loop.
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: String
          // Read with getText and no isNull check, because Recipe requires a non-null id and
          // title.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          // isNull is checked before getText, so a SQL NULL becomes Kotlin null instead of being
          // read as text. The same guard repeats for every nullable text column below.
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpVideoUrl: String?
          if (_stmt.isNull(_columnIndexOfVideoUrl)) {
            _tmpVideoUrl = null
          } else {
            _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
          }
          val _tmpDesc: String?
          if (_stmt.isNull(_columnIndexOfDesc)) {
            _tmpDesc = null
          } else {
            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
          }
          val _tmpCookTime: String?
          if (_stmt.isNull(_columnIndexOfCookTime)) {
            _tmpCookTime = null
          } else {
            _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
          }
          val _tmpCalories: String?
          if (_stmt.isNull(_columnIndexOfCalories)) {
            _tmpCalories = null
          } else {
            _tmpCalories = _stmt.getText(_columnIndexOfCalories)
          }
          val _tmpServings: Int
          // The stored 64-bit integer is narrowed to Int. A value outside Int range wraps, so
          // 4294967297 would read as 1.
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpNutritionJson: String?
          if (_stmt.isNull(_columnIndexOfNutritionJson)) {
            _tmpNutritionJson = null
          } else {
            _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
          }
          val _tmpIngredientsJson: String?
          if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
            _tmpIngredientsJson = null
          } else {
            _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
          }
          val _tmpStepsJson: String?
          if (_stmt.isNull(_columnIndexOfStepsJson)) {
            _tmpStepsJson = null
          } else {
            _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
          }
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpTranscription: String?
          if (_stmt.isNull(_columnIndexOfTranscription)) {
            _tmpTranscription = null
          } else {
            _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
          }
          val _tmpLabelsJson: String?
          if (_stmt.isNull(_columnIndexOfLabelsJson)) {
            _tmpLabelsJson = null
          } else {
            _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpFavorited: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, so 2 gives favorited = true and only 0 gives
          // false.
          _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
          _tmpFavorited = _tmp != 0
          val _tmpCookbookIdsJson: String?
          if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
            _tmpCookbookIdsJson = null
          } else {
            _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
          }
          val _tmpCoverImagePath: String?
          if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
            _tmpCoverImagePath = null
          } else {
            _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
          }
          val _tmpGalleryUrlsJson: String?
          if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
            _tmpGalleryUrlsJson = null
          } else {
            _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          // needsSync is decoded the same way, so a row is dirty in Kotlin whenever its stored
          // value is nonzero.
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional and follow the Recipe constructor's parameter order, which is
          // the same order as the INSERT column list. Reordering constructor parameters without
          // changing this call would put values into the wrong fields.
          _item = Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        // This list is the block's result, and createFlow emits it to collectors as the next
        // value.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads once and returns a snapshot. It uses a read-only connection (true) and no transaction
   * (false). Without ORDER BY the rows come in whatever order SQLite returns them, so callers
   * should not depend on that order.
   */
  public override suspend fun getAllList(): List<Recipe> {
    val _sql: String = "SELECT * FROM recipes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Uses the same by-name index lookup as getAll, so the mapping stays correct whatever
        // position each column has in the table.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
        val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
        val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
        val _columnIndexOfIngredientsJson: Int = getColumnIndexOrThrow(_stmt, "ingredientsJson")
        val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
        val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
        val _columnIndexOfCookbookIdsJson: Int = getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
        val _columnIndexOfCoverImagePath: Int = getColumnIndexOrThrow(_stmt, "coverImagePath")
        val _columnIndexOfGalleryUrlsJson: Int = getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Starts empty, so an empty table returns an empty list.
        val _result: MutableList<Recipe> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpVideoUrl: String?
          if (_stmt.isNull(_columnIndexOfVideoUrl)) {
            _tmpVideoUrl = null
          } else {
            _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
          }
          val _tmpDesc: String?
          if (_stmt.isNull(_columnIndexOfDesc)) {
            _tmpDesc = null
          } else {
            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
          }
          val _tmpCookTime: String?
          if (_stmt.isNull(_columnIndexOfCookTime)) {
            _tmpCookTime = null
          } else {
            _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
          }
          val _tmpCalories: String?
          if (_stmt.isNull(_columnIndexOfCalories)) {
            _tmpCalories = null
          } else {
            _tmpCalories = _stmt.getText(_columnIndexOfCalories)
          }
          val _tmpServings: Int
          // Same Int narrowing as in getAll.
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpNutritionJson: String?
          if (_stmt.isNull(_columnIndexOfNutritionJson)) {
            _tmpNutritionJson = null
          } else {
            _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
          }
          val _tmpIngredientsJson: String?
          if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
            _tmpIngredientsJson = null
          } else {
            _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
          }
          val _tmpStepsJson: String?
          if (_stmt.isNull(_columnIndexOfStepsJson)) {
            _tmpStepsJson = null
          } else {
            _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
          }
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpTranscription: String?
          if (_stmt.isNull(_columnIndexOfTranscription)) {
            _tmpTranscription = null
          } else {
            _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
          }
          val _tmpLabelsJson: String?
          if (_stmt.isNull(_columnIndexOfLabelsJson)) {
            _tmpLabelsJson = null
          } else {
            _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpFavorited: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
          // favorited and needsSync are decoded from their stored integers here too, so this
          // snapshot carries the same boolean values the Flow readers produce for the same rows.
          _tmpFavorited = _tmp != 0
          val _tmpCookbookIdsJson: String?
          if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
            _tmpCookbookIdsJson = null
          } else {
            _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
          }
          val _tmpCoverImagePath: String?
          if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
            _tmpCoverImagePath = null
          } else {
            _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
          }
          val _tmpGalleryUrlsJson: String?
          if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
            _tmpGalleryUrlsJson = null
          } else {
            _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // One Recipe is built per row. The result keeps rows in the order step returned them.
          _item = Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one recipe by id on a read-only connection and returns null when no row matches.
   */
  public override suspend fun getById(id: String): Recipe? {
    val _sql: String = "SELECT * FROM recipes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding the id to parameter 1 instead of splicing it into the SQL means quotes or other
        // characters in the id cannot change the statement.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // The column lookups come after binding. Both work on the same prepared statement, so the
        // order between them does not change the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
        val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
        val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
        val _columnIndexOfIngredientsJson: Int = getColumnIndexOrThrow(_stmt, "ingredientsJson")
        val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
        val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
        val _columnIndexOfCookbookIdsJson: Int = getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
        val _columnIndexOfCoverImagePath: Int = getColumnIndexOrThrow(_stmt, "coverImagePath")
        val _columnIndexOfGalleryUrlsJson: Int = getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // step is called at most once, so at most one row is read. If several rows ever matched,
        // only the first one SQLite returned would come back.
        val _result: Recipe?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpVideoUrl: String?
          if (_stmt.isNull(_columnIndexOfVideoUrl)) {
            _tmpVideoUrl = null
          } else {
            _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
          }
          val _tmpDesc: String?
          if (_stmt.isNull(_columnIndexOfDesc)) {
            _tmpDesc = null
          } else {
            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
          }
          val _tmpCookTime: String?
          if (_stmt.isNull(_columnIndexOfCookTime)) {
            _tmpCookTime = null
          } else {
            _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
          }
          val _tmpCalories: String?
          if (_stmt.isNull(_columnIndexOfCalories)) {
            _tmpCalories = null
          } else {
            _tmpCalories = _stmt.getText(_columnIndexOfCalories)
          }
          val _tmpServings: Int
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpNutritionJson: String?
          if (_stmt.isNull(_columnIndexOfNutritionJson)) {
            _tmpNutritionJson = null
          } else {
            _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
          }
          val _tmpIngredientsJson: String?
          if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
            _tmpIngredientsJson = null
          } else {
            _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
          }
          val _tmpStepsJson: String?
          if (_stmt.isNull(_columnIndexOfStepsJson)) {
            _tmpStepsJson = null
          } else {
            _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
          }
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpTranscription: String?
          if (_stmt.isNull(_columnIndexOfTranscription)) {
            _tmpTranscription = null
          } else {
            _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
          }
          val _tmpLabelsJson: String?
          if (_stmt.isNull(_columnIndexOfLabelsJson)) {
            _tmpLabelsJson = null
          } else {
            _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpFavorited: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
          _tmpFavorited = _tmp != 0
          val _tmpCookbookIdsJson: String?
          if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
            _tmpCookbookIdsJson = null
          } else {
            _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
          }
          val _tmpCoverImagePath: String?
          if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
            _tmpCoverImagePath = null
          } else {
            _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
          }
          val _tmpGalleryUrlsJson: String?
          if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
            _tmpGalleryUrlsJson = null
          } else {
            _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Same field-by-field construction as the list readers, producing a single Recipe.
          _result = Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpNeedsSync,_tmpUpdatedAt)
        } else {
          // No row exists for this id, so null goes back to the caller instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getAll, but only favorited rows, newest addedAt first. It re-emits after any write to
   * recipes, including writes to rows that are not favorites, so collectors can see equal
   * consecutive lists.
   */
  public override fun getFavorites(): Flow<List<Recipe>> {
    // Matches only rows storing exactly 1. upsert always writes 1 for true, so favorites saved
    // through this class are found.
    val _sql: String = "SELECT * FROM recipes WHERE favorited = 1 ORDER BY addedAt DESC"
    return createFlow(__db, false, arrayOf("recipes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
        val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
        val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
        val _columnIndexOfIngredientsJson: Int = getColumnIndexOrThrow(_stmt, "ingredientsJson")
        val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
        val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
        val _columnIndexOfCookbookIdsJson: Int = getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
        val _columnIndexOfCoverImagePath: Int = getColumnIndexOrThrow(_stmt, "coverImagePath")
        val _columnIndexOfGalleryUrlsJson: Int = getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Empty when nothing is favorited, in which case the Flow emits an empty list.
        val _result: MutableList<Recipe> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpVideoUrl: String?
          if (_stmt.isNull(_columnIndexOfVideoUrl)) {
            _tmpVideoUrl = null
          } else {
            _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
          }
          val _tmpDesc: String?
          if (_stmt.isNull(_columnIndexOfDesc)) {
            _tmpDesc = null
          } else {
            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
          }
          val _tmpCookTime: String?
          if (_stmt.isNull(_columnIndexOfCookTime)) {
            _tmpCookTime = null
          } else {
            _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
          }
          val _tmpCalories: String?
          if (_stmt.isNull(_columnIndexOfCalories)) {
            _tmpCalories = null
          } else {
            _tmpCalories = _stmt.getText(_columnIndexOfCalories)
          }
          val _tmpServings: Int
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpNutritionJson: String?
          if (_stmt.isNull(_columnIndexOfNutritionJson)) {
            _tmpNutritionJson = null
          } else {
            _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
          }
          val _tmpIngredientsJson: String?
          if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
            _tmpIngredientsJson = null
          } else {
            _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
          }
          val _tmpStepsJson: String?
          if (_stmt.isNull(_columnIndexOfStepsJson)) {
            _tmpStepsJson = null
          } else {
            _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
          }
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpTranscription: String?
          if (_stmt.isNull(_columnIndexOfTranscription)) {
            _tmpTranscription = null
          } else {
            _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
          }
          val _tmpLabelsJson: String?
          if (_stmt.isNull(_columnIndexOfLabelsJson)) {
            _tmpLabelsJson = null
          } else {
            _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpFavorited: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
          _tmpFavorited = _tmp != 0
          val _tmpCookbookIdsJson: String?
          if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
            _tmpCookbookIdsJson = null
          } else {
            _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
          }
          val _tmpCoverImagePath: String?
          if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
            _tmpCoverImagePath = null
          } else {
            _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
          }
          val _tmpGalleryUrlsJson: String?
          if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
            _tmpGalleryUrlsJson = null
          } else {
            _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rows whose needsSync is 1, read once on a read-only connection. A row keeps
   * appearing here until markClean receives its id or a later upsert binds needsSync as false.
   */
  public override suspend fun getDirty(): List<Recipe> {
    val _sql: String = "SELECT * FROM recipes WHERE needsSync = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
        val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
        val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
        val _columnIndexOfIngredientsJson: Int = getColumnIndexOrThrow(_stmt, "ingredientsJson")
        val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
        val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
        val _columnIndexOfCookbookIdsJson: Int = getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
        val _columnIndexOfCoverImagePath: Int = getColumnIndexOrThrow(_stmt, "coverImagePath")
        val _columnIndexOfGalleryUrlsJson: Int = getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // An empty result means no recipe is waiting for sync.
        val _result: MutableList<Recipe> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpVideoUrl: String?
          if (_stmt.isNull(_columnIndexOfVideoUrl)) {
            _tmpVideoUrl = null
          } else {
            _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
          }
          val _tmpDesc: String?
          if (_stmt.isNull(_columnIndexOfDesc)) {
            _tmpDesc = null
          } else {
            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
          }
          val _tmpCookTime: String?
          if (_stmt.isNull(_columnIndexOfCookTime)) {
            _tmpCookTime = null
          } else {
            _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
          }
          val _tmpCalories: String?
          if (_stmt.isNull(_columnIndexOfCalories)) {
            _tmpCalories = null
          } else {
            _tmpCalories = _stmt.getText(_columnIndexOfCalories)
          }
          val _tmpServings: Int
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpNutritionJson: String?
          if (_stmt.isNull(_columnIndexOfNutritionJson)) {
            _tmpNutritionJson = null
          } else {
            _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
          }
          val _tmpIngredientsJson: String?
          if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
            _tmpIngredientsJson = null
          } else {
            _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
          }
          val _tmpStepsJson: String?
          if (_stmt.isNull(_columnIndexOfStepsJson)) {
            _tmpStepsJson = null
          } else {
            _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
          }
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpTranscription: String?
          if (_stmt.isNull(_columnIndexOfTranscription)) {
            _tmpTranscription = null
          } else {
            _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
          }
          val _tmpLabelsJson: String?
          if (_stmt.isNull(_columnIndexOfLabelsJson)) {
            _tmpLabelsJson = null
          } else {
            _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpFavorited: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
          _tmpFavorited = _tmp != 0
          val _tmpCookbookIdsJson: String?
          if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
            _tmpCookbookIdsJson = null
          } else {
            _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
          }
          val _tmpCoverImagePath: String?
          if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
            _tmpCoverImagePath = null
          } else {
            _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
          }
          val _tmpGalleryUrlsJson: String?
          if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
            _tmpGalleryUrlsJson = null
          } else {
            _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Rows returned here always carry needsSync = true, because the query selects only the
          // value 1.
          _item = Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so step returns true and column 0 holds the total. An
   * empty table gives 0 through that same branch.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM recipes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          // The count is read as Long and narrowed to Int.
          _result = _stmt.getLong(0).toInt()
        } else {
          // Runs only if step returns no row, so the method still returns a number.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is built outside the transaction because its placeholder count depends on the list.
   * For ids = [a, b, c] it becomes UPDATE recipes SET needsSync = 0 WHERE id IN (?,?,?). Ids
   * without a matching row are skipped without error, and duplicate ids are harmless.
   */
  public override suspend fun markClean(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE recipes SET needsSync = 0 WHERE id IN (")
    val _inputSize: Int = ids.size
    // Writes one ? per element, separated by commas. The list size must stay within SQLite's limit
    // on bound parameters, or prepare fails.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Writable and inside a transaction, like the adapter-based writes.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are numbered from 1 and bound in list order, so each ? receives the id at the
        // same position.
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the UPDATE. It produces no result rows, and the affected-row
        // count is not returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds the statement the same way as markClean but deletes the listed ids. For an empty list
   * the clause becomes IN (), which SQLite treats as matching nothing, so no row is deleted.
   */
  public override suspend fun deleteByIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM recipes WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps only the recipes whose ids are in the list and deletes every other row. For an empty
   * list the clause becomes NOT IN (), which SQLite treats as true for every row, so the whole
   * table is emptied.
   */
  public override suspend fun deleteNotIn(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM recipes WHERE id NOT IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each id is bound as text, in list order, to the placeholders appendPlaceholders wrote
        // above.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Runs the DELETE once, inside the transaction performSuspending opened.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by a bare id string, without needing a Recipe object. A missing id deletes nothing.
   */
  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM recipes WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE, and how many rows it removed is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports that no type converters are needed. Every field is written with bindText, bindLong
     * or bindNull and read back with getText, getLong or isNull.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
