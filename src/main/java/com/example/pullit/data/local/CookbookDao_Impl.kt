/*
 * Implements CookbookDao over Room's connection API, spelling out the SQL, the parameter binding
 * and the mapping from rows to Cookbook for the cookbooks table. Writes run through
 * performSuspending as non-read-only transactions and single reads as read-only without a
 * transaction. getAll runs through createFlow, which queries again whenever the table changes. The
 * insert and delete adapters are built once in init and reused. The list-based methods build their
 * IN clause on each call, with one placeholder per id.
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
import com.example.pullit.data.model.Cookbook
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Persists Cookbook rows in the "cookbooks" table, in the same generated style as RecipeDao_Impl.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL")
public class CookbookDao_Impl(
  __db: RoomDatabase,
) : CookbookDao {
  /**
   * The database that every statement and getAll's flow run against.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init; carries the INSERT OR REPLACE statement and its binding for upsert and
   * upsertAll.
   */
  private val __insertAdapterOfCookbook: EntityInsertAdapter<Cookbook>

  /**
   * Built once in init; deletes by primary key only.
   */
  private val __deleteAdapterOfCookbook: EntityDeleteOrUpdateAdapter<Cookbook>
  /**
   * Both adapters are assigned here, before any method can use them.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCookbook = object : EntityInsertAdapter<Cookbook>() {
      // OR REPLACE rewrites all 7 columns from the entity on a key conflict. The column
      // list, the placeholders and the bind indices below must stay in the same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cookbooks` (`id`,`title`,`recipeIdsJson`,`tagsJson`,`sortOrder`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?)"

      // Binds by 1-based index in column-list order: id, title, recipeIdsJson, tagsJson,
      // sortOrder, needsSync, updatedAt.
      protected override fun bind(statement: SQLiteStatement, entity: Cookbook) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        val _tmpRecipeIdsJson: String? = entity.recipeIdsJson
        // A null JSON field is bound as SQL NULL rather than as text, which is what the readers'
        // isNull checks expect.
        if (_tmpRecipeIdsJson == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpRecipeIdsJson)
        }
        val _tmpTagsJson: String? = entity.tagsJson
        if (_tmpTagsJson == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTagsJson)
        }
        // The Int sortOrder is widened to the 64-bit integer that SQLite binds.
        statement.bindLong(5, entity.sortOrder.toLong())
        // needsSync is stored as 1 for true and 0 for false; getDirty and markClean compare
        // against exactly these values.
        val _tmp: Int = if (entity.needsSync) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.updatedAt)
      }
    }
    this.__deleteAdapterOfCookbook = object : EntityDeleteOrUpdateAdapter<Cookbook>() {
      // Keyed on id only, so even an outdated copy of the entity still deletes the current row.
      protected override fun createQuery(): String = "DELETE FROM `cookbooks` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Cookbook) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Replaces any existing row with the same id instead of failing.
   */
  public override suspend fun upsert(cookbook: Cookbook): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCookbook.insert(_connection, cookbook)
  }

  /**
   * The whole list is written in one transaction, so callers see all rows or none.
   */
  public override suspend fun upsertAll(cookbooks: List<Cookbook>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCookbook.insert(_connection, cookbooks)
  }

  /**
   * Only the entity's id is bound; the other fields are ignored.
   */
  public override suspend fun delete(cookbook: Cookbook): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCookbook.handle(_connection, cookbook)
  }

  /**
   * Cookbooks by title. Emits again whenever the cookbooks table changes.
   */
  public override fun getAll(): Flow<List<Cookbook>> {
    // Title order uses SQLite's default binary collation, so uppercase sorts before lowercase:
    // "Zest" comes before "apple".
    val _sql: String = "SELECT * FROM cookbooks ORDER BY title"
    // Re-runs on every invalidation of "cookbooks", so each write emits a fresh full list.
    return createFlow(__db, false, arrayOf("cookbooks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is closed in finally, so a failing column lookup or row read does not leave
      // it open.
      try {
        // Indices are looked up by name once, before stepping, so SELECT * works whatever the
        // table's physical column order; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
        val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Cookbook> = mutableListOf()
        // step() returns false after the last row, so an empty table gives an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: Cookbook
          val _tmpId: String
          // id and title are read without a null check because the entity types them as non-null
          // Strings.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpRecipeIdsJson: String?
          if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
            _tmpRecipeIdsJson = null
          } else {
            _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
          }
          val _tmpTagsJson: String?
          if (_stmt.isNull(_columnIndexOfTagsJson)) {
            _tmpTagsJson = null
          } else {
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          }
          val _tmpSortOrder: Int
          // Read back as a 64-bit integer and narrowed with toInt, so a value written from an Int
          // comes back unchanged.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          // Any non-zero value reads as true, not just 1.
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional, so their order must match Cookbook's constructor.
          _item = Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getAll, but a one-time snapshot rather than a flow.
   */
  public override suspend fun getAllList(): List<Cookbook> {
    val _sql: String = "SELECT * FROM cookbooks ORDER BY title"
    // Read-only and outside a transaction, like the other one-time reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
        val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Cookbook> = mutableListOf()
        while (_stmt.step()) {
          val _item: Cookbook
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpRecipeIdsJson: String?
          if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
            _tmpRecipeIdsJson = null
          } else {
            _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
          }
          val _tmpTagsJson: String?
          if (_stmt.isNull(_columnIndexOfTagsJson)) {
            _tmpTagsJson = null
          } else {
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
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
  public override suspend fun getById(id: String): Cookbook? {
    // id is the primary key, so at most one row matches and only the first step is read.
    val _sql: String = "SELECT * FROM cookbooks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single argument binds at index 1, matching the one ? in the query.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
        val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: Cookbook?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpRecipeIdsJson: String?
          if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
            _tmpRecipeIdsJson = null
          } else {
            _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
          }
          val _tmpTagsJson: String?
          if (_stmt.isNull(_columnIndexOfTagsJson)) {
            _tmpTagsJson = null
          } else {
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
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
  public override suspend fun getDirty(): List<Cookbook> {
    val _sql: String = "SELECT * FROM cookbooks WHERE needsSync = 1"
    // upsert writes 1 for true, so this returns every row last saved with needsSync = true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
        val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Cookbook> = mutableListOf()
        while (_stmt.step()) {
          val _item: Cookbook
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpRecipeIdsJson: String?
          if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
            _tmpRecipeIdsJson = null
          } else {
            _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
          }
          val _tmpTagsJson: String?
          if (_stmt.isNull(_columnIndexOfTagsJson)) {
            _tmpTagsJson = null
          } else {
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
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
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is built on each call because the placeholder count follows ids: ["a","b"] gives
    // UPDATE cookbooks SET needsSync = 0 WHERE id IN (?,?).
    _stringBuilder.append("UPDATE cookbooks SET needsSync = 0 WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Not read-only and run in a transaction, like every write in this class.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids bind in list order to placeholders 1 to n; a duplicate id fills two placeholders for
        // the same row, and more ids than SQLite's parameter limit make prepare throw.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the UPDATE; it returns no rows.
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
    val _stringBuilder: StringBuilder = StringBuilder()
    // Same per-call IN list as markClean: two ids give DELETE FROM cookbooks WHERE id IN (?,?).
    _stringBuilder.append("DELETE FROM cookbooks WHERE id IN (")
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
        // A single step runs the DELETE; ids with no matching row are skipped.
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
    val _stringBuilder: StringBuilder = StringBuilder()
    // Keeps only the listed ids: with ["a"], every cookbook except a is removed.
    _stringBuilder.append("DELETE FROM cookbooks WHERE id NOT IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds each id to its placeholder in list order, as in markClean.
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
    // Deletes by key directly, without the Cookbook entity that delete() needs.
    val _sql: String = "DELETE FROM cookbooks WHERE id = ?"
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

  public companion object {
    /**
     * Every column maps to a String, Long, Int or Boolean directly, so no type converter classes
     * are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
