/*
 * Maps MealPlanItem objects to rows of the meal_plan_items table and back, implementing
 * MealPlanDao on top of a RoomDatabase. An insert-or-replace adapter and an id-only delete adapter
 * are built once in init. The other queries prepare their SQL on each call and close it in
 * finally. Reads run read-only outside a transaction, writes run inside one, and getAll is the
 * only query observed as a Flow. Each row carries a recipeId, which existsByRecipeId tests, and a
 * needsSync flag that getDirty reads and markClean clears.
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
import com.example.pullit.data.model.MealPlanItem
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Persists MealPlanItem rows in the "meal_plan_items" table, in the same generated style as
 * RecipeDao_Impl.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL")
public class MealPlanDao_Impl(
  __db: RoomDatabase,
) : MealPlanDao {
  /**
   * The single database handle that every method passes to performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Shared by upsert and upsertAll; built once, so its column order is fixed.
   */
  private val __insertAdapterOfMealPlanItem: EntityInsertAdapter<MealPlanItem>

  /**
   * Used only by delete(item); deleteById builds its own statement instead.
   */
  private val __deleteAdapterOfMealPlanItem: EntityDeleteOrUpdateAdapter<MealPlanItem>
  init {
    this.__db = __db
    this.__insertAdapterOfMealPlanItem = object : EntityInsertAdapter<MealPlanItem>() {
      // OR REPLACE rewrites all 6 columns from the entity on a key conflict. The column
      // list, the placeholders and the bind indices below must stay in the same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `meal_plan_items` (`id`,`recipeId`,`servings`,`addedAt`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      // Indices 1 to 6 follow the column list in createQuery. Every field is bound as a value,
      // never as NULL. Example: servings = 4 and needsSync = false bind 4 at index 3 and 0 at
      // index 5.
      protected override fun bind(statement: SQLiteStatement, entity: MealPlanItem) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.recipeId)
        // servings is widened from Int to Long for binding; the readers narrow it back with toInt.
        statement.bindLong(3, entity.servings.toLong())
        // addedAt is stored exactly as given, with no conversion.
        statement.bindLong(4, entity.addedAt)
        // Stored as 1 or 0 so that getDirty can select it with needsSync = 1.
        val _tmp: Int = if (entity.needsSync) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.updatedAt)
      }
    }
    this.__deleteAdapterOfMealPlanItem = object : EntityDeleteOrUpdateAdapter<MealPlanItem>() {
      // The key is the only bound value, so the delete depends on entity.id alone.
      protected override fun createQuery(): String = "DELETE FROM `meal_plan_items` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MealPlanItem) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Replaces any existing row with the same id instead of failing.
   */
  public override suspend fun upsert(item: MealPlanItem): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMealPlanItem.insert(_connection, item)
  }

  /**
   * The whole list is written in one transaction, so callers see all rows or none.
   */
  public override suspend fun upsertAll(items: List<MealPlanItem>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMealPlanItem.insert(_connection, items)
  }

  /**
   * Only the entity's id is bound; the other fields are ignored.
   */
  public override suspend fun delete(item: MealPlanItem): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfMealPlanItem.handle(_connection, item)
  }

  /**
   * There is no ORDER BY, so row order is unspecified. Sort after reading if order matters.
   */
  public override fun getAll(): Flow<List<MealPlanItem>> {
    // The same SQL as getAllList, but createFlow re-runs it whenever meal_plan_items is
    // invalidated instead of reading it once.
    val _sql: String = "SELECT * FROM meal_plan_items"
    // Re-runs on every invalidation of "meal_plan_items", so each write emits a fresh full list.
    return createFlow(__db, false, arrayOf("meal_plan_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // finally closes the statement even if a column lookup or a row read throws.
      try {
        // getColumnIndexOrThrow fails fast when the result lacks a column the entity needs, so a
        // schema mismatch surfaces on the first run.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<MealPlanItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: MealPlanItem
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpServings: Int
          // Stored as a 64-bit integer. toInt keeps the low 32 bits, so only values within Int
          // range read back unchanged.
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          // Any non-zero value counts as true.
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // The positional arguments follow the same order as the insert columns: id, recipeId,
          // servings, addedAt, needsSync, updatedAt.
          _item = MealPlanItem(_tmpId,_tmpRecipeId,_tmpServings,_tmpAddedAt,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot snapshot with no ORDER BY, run read-only and outside a transaction; unlike getAll,
   * it is not re-run after writes.
   */
  public override suspend fun getAllList(): List<MealPlanItem> {
    val _sql: String = "SELECT * FROM meal_plan_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<MealPlanItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: MealPlanItem
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpServings: Int
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MealPlanItem(_tmpId,_tmpRecipeId,_tmpServings,_tmpAddedAt,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no row has this id.
   */
  public override suspend fun getById(id: String): MealPlanItem? {
    // The id is bound as text through ?, so it is compared literally.
    val _sql: String = "SELECT * FROM meal_plan_items WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // step() is called once, so at most one row is mapped even if several matched.
        val _result: MealPlanItem?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpServings: Int
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = MealPlanItem(_tmpId,_tmpRecipeId,_tmpServings,_tmpAddedAt,_tmpNeedsSync,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * EXISTS yields exactly one row holding 0 or 1, so the false branch only guards against an
   * empty result.
   */
  public override suspend fun existsByRecipeId(recipeId: String): Boolean {
    // Only whether a matching row exists matters, not how many. Example: two rows with recipeId r1
    // give 1 and so true; no rows give 0 and so false.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM meal_plan_items WHERE recipeId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipeId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          // Read by position because the only result column is the EXISTS expression, not an
          // entity column.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only rows whose needsSync is exactly 1, as a one-shot snapshot.
   */
  public override suspend fun getDirty(): List<MealPlanItem> {
    // No ORDER BY, so callers get rows in whatever order SQLite returns them.
    val _sql: String = "SELECT * FROM meal_plan_items WHERE needsSync = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<MealPlanItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: MealPlanItem
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpServings: Int
          _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MealPlanItem(_tmpId,_tmpRecipeId,_tmpServings,_tmpAddedAt,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears needsSync on every listed id. An empty list gives "IN ()", which updates nothing.
   */
  public override suspend fun markClean(ids: List<String>) {
    // The SQL is rebuilt for each call to fit the list size. Example: ids = [p, q] gives UPDATE
    // meal_plan_items SET needsSync = 0 WHERE id IN (?,?), with p bound at 1 and q at 2.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE meal_plan_items SET needsSync = 0 WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The UPDATE runs in a write transaction; step() executes it once, and its result is
    // discarded.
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
   * An empty list gives "IN ()", which matches no row, so nothing is deleted.
   */
  public override suspend fun deleteByIds(ids: List<String>) {
    // The placeholder count comes from ids.size, so each id binds to its own ? in order.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM meal_plan_items WHERE id IN (")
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
   * "id NOT IN ()" is true for every row, so an empty list deletes the whole table.
   */
  public override suspend fun deleteNotIn(ids: List<String>) {
    // Keeps only the listed ids. Example: the rows hold m1, m2 and m3, and ids = [m2, m3], so only
    // m1 is deleted.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM meal_plan_items WHERE id NOT IN (")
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
   * Deleting an id that is absent is a no-op.
   */
  public override suspend fun deleteById(id: String) {
    // A fresh statement per call; unlike delete(item), this needs only the id, not a full entity.
    val _sql: String = "DELETE FROM meal_plan_items WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the meal plan.
   */
  public override suspend fun deleteAll() {
    // No WHERE clause. The invalidation makes an active getAll flow emit an empty list.
    val _sql: String = "DELETE FROM meal_plan_items"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps to a String, Long, Int or Boolean directly, so no type converter classes
     * are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
