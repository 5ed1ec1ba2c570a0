/*
 * Maps GroceryItem objects to rows of the grocery_items table and back, implementing GroceryDao on
 * top of a RoomDatabase. Writes run through performSuspending inside a transaction. They use
 * either the two adapters built once in init (insert-or-replace and delete-by-id) or SQL that is
 * prepared per call and closed in finally. Reads run read-only and outside a transaction, and
 * getAll is the only read exposed as a Flow. Every read follows the same mapping: resolve column
 * indices by name, step through rows, turn 0/1 integers back into Booleans and keep NULL columns
 * as null. getDirty and markClean work on the needsSync flag that upsert stores exactly as the
 * entity carries it.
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
import com.example.pullit.data.model.GroceryItem
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Persists GroceryItem rows in the "grocery_items" table, in the same generated style as
 * RecipeDao_Impl.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL")
public class GroceryDao_Impl(
  __db: RoomDatabase,
) : GroceryDao {
  /**
   * The one database handle that every method passes to performSuspending or createFlow; no
   * connection is kept between calls.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused by upsert and upsertAll, so its SQL text and bind order are
   * fixed for the life of the DAO.
   */
  private val __insertAdapterOfGroceryItem: EntityInsertAdapter<GroceryItem>

  /**
   * Used only by delete(item); deleteById prepares its own statement instead of going through this
   * adapter.
   */
  private val __deleteAdapterOfGroceryItem: EntityDeleteOrUpdateAdapter<GroceryItem>
  init {
    this.__db = __db
    this.__insertAdapterOfGroceryItem = object : EntityInsertAdapter<GroceryItem>() {
      // OR REPLACE rewrites all 8 columns from the entity on a key conflict. The column
      // list, the placeholders and the bind indices below must stay in the same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `grocery_items` (`id`,`name`,`amount`,`checked`,`category`,`fromRecipesJson`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)"

      // Bind indices are 1-based and follow the column list in createQuery. Booleans go in as
      // integers, and the two nullable fields are bound as SQL NULL rather than as text. Example:
      // checked = true and category = null bind 1 at index 4 and NULL at index 5.
      protected override fun bind(statement: SQLiteStatement, entity: GroceryItem) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.amount)
        // A Boolean has no direct bind call, so it becomes 1 or 0; every reader below turns it
        // back with != 0.
        val _tmp: Int = if (entity.checked) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCategory)
        }
        val _tmpFromRecipesJson: String? = entity.fromRecipesJson
        if (_tmpFromRecipesJson == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpFromRecipesJson)
        }
        // Same 0/1 encoding as checked; getDirty selects needsSync = 1 and markClean writes 0,
        // both relying on these exact values.
        val _tmp_1: Int = if (entity.needsSync) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        // updatedAt is written exactly as the entity holds it; no clock is read here.
        statement.bindLong(8, entity.updatedAt)
      }
    }
    // handle returns how many rows matched the id, but delete drops that count, so a missing row
    // is not reported.
    this.__deleteAdapterOfGroceryItem = object : EntityDeleteOrUpdateAdapter<GroceryItem>() {
      protected override fun createQuery(): String = "DELETE FROM `grocery_items` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GroceryItem) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Replaces any existing row with the same id instead of failing.
   */
  public override suspend fun upsert(item: GroceryItem): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroceryItem.insert(_connection, item)
  }

  /**
   * The whole list is written in one transaction, so callers see all rows or none.
   */
  public override suspend fun upsertAll(items: List<GroceryItem>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroceryItem.insert(_connection, items)
  }

  /**
   * Only the entity's id is bound; the other fields are ignored.
   */
  public override suspend fun delete(item: GroceryItem): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGroceryItem.handle(_connection, item)
  }

  /**
   * checked is stored as 0 or 1, so unchecked items come first, then by category and name.
   * A null category sorts before any text.
   */
  public override fun getAll(): Flow<List<GroceryItem>> {
    // Same SQL as getAllList. SELECT * is read by column name through getColumnIndexOrThrow, so
    // the physical column order does not matter, but a renamed or missing column throws when the
    // query runs.
    val _sql: String = "SELECT * FROM grocery_items ORDER BY checked, category, name"
    // Re-runs on every invalidation of "grocery_items", so each write emits a fresh full list.
    return createFlow(__db, false, arrayOf("grocery_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // finally closes the statement whether the mapping succeeds or throws, so each re-run of the
      // flow releases its own statement.
      try {
        // Indices are looked up once per run, before stepping, and reused for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFromRecipesJson: Int = getColumnIndexOrThrow(_stmt, "fromRecipesJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<GroceryItem> = mutableListOf()
        // step() moves to the next row and returns false after the last one; an empty table skips
        // the loop and yields an empty list.
        while (_stmt.step()) {
          val _item: GroceryItem
          val _tmpId: String
          // id, name and amount are read without an isNull check, so these columns must never hold
          // NULL for the mapping to succeed.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAmount: String
          _tmpAmount = _stmt.getText(_columnIndexOfAmount)
          val _tmpChecked: Boolean
          val _tmp: Int
          // Any non-zero stored value reads back as true, not just 1; a stored 2 would give
          // checked = true.
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          // isNull is checked first, so a SQL NULL stays null in the entity instead of being read
          // as text.
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpFromRecipesJson: String?
          if (_stmt.isNull(_columnIndexOfFromRecipesJson)) {
            _tmpFromRecipesJson = null
          } else {
            _tmpFromRecipesJson = _stmt.getText(_columnIndexOfFromRecipesJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional; they must follow GroceryItem's constructor order, which is
          // the same order the insert adapter binds.
          _item = GroceryItem(_tmpId,_tmpName,_tmpAmount,_tmpChecked,_tmpCategory,_tmpFromRecipesJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read with the same SQL and ordering as getAll, run read-only and outside a
   * transaction; later writes do not change the returned list.
   */
  public override suspend fun getAllList(): List<GroceryItem> {
    val _sql: String = "SELECT * FROM grocery_items ORDER BY checked, category, name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFromRecipesJson: Int = getColumnIndexOrThrow(_stmt, "fromRecipesJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<GroceryItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroceryItem
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAmount: String
          _tmpAmount = _stmt.getText(_columnIndexOfAmount)
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpFromRecipesJson: String?
          if (_stmt.isNull(_columnIndexOfFromRecipesJson)) {
            _tmpFromRecipesJson = null
          } else {
            _tmpFromRecipesJson = _stmt.getText(_columnIndexOfFromRecipesJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = GroceryItem(_tmpId,_tmpName,_tmpAmount,_tmpChecked,_tmpCategory,_tmpFromRecipesJson,_tmpNeedsSync,_tmpUpdatedAt)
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
  public override suspend fun getById(id: String): GroceryItem? {
    // The id goes in through the ? placeholder, so it is matched as a literal text value and never
    // spliced into the SQL.
    val _sql: String = "SELECT * FROM grocery_items WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFromRecipesJson: Int = getColumnIndexOrThrow(_stmt, "fromRecipesJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: GroceryItem?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAmount: String
          _tmpAmount = _stmt.getText(_columnIndexOfAmount)
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpFromRecipesJson: String?
          if (_stmt.isNull(_columnIndexOfFromRecipesJson)) {
            _tmpFromRecipesJson = null
          } else {
            _tmpFromRecipesJson = _stmt.getText(_columnIndexOfFromRecipesJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = GroceryItem(_tmpId,_tmpName,_tmpAmount,_tmpChecked,_tmpCategory,_tmpFromRecipesJson,_tmpNeedsSync,_tmpUpdatedAt)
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
   * Only rows whose needsSync is exactly 1, as a one-shot snapshot.
   */
  public override suspend fun getDirty(): List<GroceryItem> {
    // No ORDER BY here, unlike getAll, so the rows come back in whatever order SQLite returns
    // them.
    val _sql: String = "SELECT * FROM grocery_items WHERE needsSync = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFromRecipesJson: Int = getColumnIndexOrThrow(_stmt, "fromRecipesJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<GroceryItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroceryItem
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAmount: String
          _tmpAmount = _stmt.getText(_columnIndexOfAmount)
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpFromRecipesJson: String?
          if (_stmt.isNull(_columnIndexOfFromRecipesJson)) {
            _tmpFromRecipesJson = null
          } else {
            _tmpFromRecipesJson = _stmt.getText(_columnIndexOfFromRecipesJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp_1 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = GroceryItem(_tmpId,_tmpName,_tmpAmount,_tmpChecked,_tmpCategory,_tmpFromRecipesJson,_tmpNeedsSync,_tmpUpdatedAt)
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
    // The SQL text depends on the list size, so it is built on each call before a connection is
    // taken. Example: ids = [a, b, c] gives UPDATE grocery_items SET needsSync = 0 WHERE id IN
    // (?,?,?) and binds a, b and c at indices 1, 2 and 3.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE grocery_items SET needsSync = 0 WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs in a write transaction. The single step() executes the UPDATE, and its Boolean result
    // is dropped because the method returns Unit.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders and binds are both counted from the same ids list, so _argIndex never goes
        // past the last ?; a duplicate id only repeats a value inside IN.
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
    // Same build-then-bind pattern as markClean. For ids = [x, y] the SQL ends in IN (?,?) and x
    // and y bind at 1 and 2.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM grocery_items WHERE id IN (")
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
    // Keeps only the listed ids. Example: the table holds a, b and c, and ids = [a], so b and c
    // are deleted.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM grocery_items WHERE id NOT IN (")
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
    // Deletes by key like delete(item), but takes the id directly and uses a fresh statement
    // instead of the delete adapter.
    val _sql: String = "DELETE FROM grocery_items WHERE id = ?"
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
   * Removes only ticked items. Unchecked ones remain.
   */
  public override suspend fun deleteChecked() {
    // Matches checked = 1 exactly, which is the value the insert adapter writes for true.
    val _sql: String = "DELETE FROM grocery_items WHERE checked = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the grocery list.
   */
  public override suspend fun deleteAll() {
    // No WHERE clause. Because the write invalidates grocery_items, an active getAll flow then
    // emits an empty list.
    val _sql: String = "DELETE FROM grocery_items"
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
