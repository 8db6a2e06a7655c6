/*
 * Concrete Room implementation of MixDao, built around one RoomDatabase. Inserts go through an
 * INSERT OR REPLACE adapter and deletes go through a shared prepared statement. Each runs in its
 * own transaction, which is committed only if the statement finishes. updateMix reads one row by
 * id with a plain query, edits its name and image, then writes it back through saveMixInternal, so
 * the read and the write run in separate transactions.
 */
package ru.cynetra.calmingsounds.db

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import ru.cynetra.calmingsounds.Application

class MixDao_Impl(__db: RoomDatabase) : MixDao() {
	val __db: RoomDatabase
	val __insertionAdapterOfMixDb: EntityInsertionAdapter<MixDb>
	val __preparedStmtOfRemoveMix: SharedSQLiteStatement

	/**
	 * A null id lets SQLite assign the next rowid, while an existing id replaces that row; the
	 * returned value is the row id of the written row.
	 */
	override fun saveMixInternal(mix: MixDb): Long {
		__db.assertNotSuspendingTransaction()
		__db.beginTransaction()
		try {
			val _result = __insertionAdapterOfMixDb.insertAndReturnId(mix)
			__db.setTransactionSuccessful()
			return _result
		} finally {
			__db.endTransaction()
		}
	}

	override fun removeMix(id: Long) {
		__db.assertNotSuspendingTransaction()
		// The shared statement is acquired before the transaction and released in finally so the
		// next delete can reuse it; an id with no row deletes nothing.
		val _stmt = __preparedStmtOfRemoveMix.acquire()
		_stmt.bindLong(1, id)
		__db.beginTransaction()
		try {
			_stmt.executeUpdateDelete()
			__db.setTransactionSuccessful()
		} finally {
			__db.endTransaction()
			__preparedStmtOfRemoveMix.release(_stmt)
		}
	}

	init {
		this.__db = __db
		__insertionAdapterOfMixDb = object : EntityInsertionAdapter<MixDb>(__db) {
			override fun createQuery(): String {
				return "INSERT OR REPLACE INTO `MixDb` (`id`,`image`,`name`,`sounds`) VALUES (?,?,?,?)"
			}

			override fun bind(statement: SupportSQLiteStatement, value: MixDb) {
				if (value.id == null) {
					statement.bindNull(1)
				} else {
					statement.bindLong(1, value.id)
				}
				if (value.image == null) {
					statement.bindNull(2)
				} else {
					statement.bindString(2, value.image)
				}
				if (value.name == null) {
					statement.bindNull(3)
				} else {
					statement.bindString(3, value.name)
				}
				if (value.sounds == null) {
					statement.bindNull(4)
				} else {
					statement.bindString(4, value.sounds)
				}
			}
		}
		__preparedStmtOfRemoveMix = object : SharedSQLiteStatement(__db) {
			override fun createQuery(): String {
				return "delete from MixDb where id == ?"
			}
		}
	}

	companion object {
		/** Loads the stored mix, replaces its title and cover and saves it again */
		@JvmStatic
		fun updateMix(impl: MixDao_Impl, id: Long, newTitle: String, newCover: Int) {
			// The cover is stored by resource entry name, and an unknown resource id throws here
			// before the database is touched.
			val newCoverStr = Application.instance.resources.getResourceEntryName(newCover)
			val _statement = RoomSQLiteQuery.acquire("select * from MixDb where id == ?", 1)
			_statement.bindLong(1, id)
			impl.__db.assertNotSuspendingTransaction()
			var stored: MixDb? = null
			val _cursor = DBUtil.query(impl.__db, _statement, false, null)
			try {
				val _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
				val _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image")
				val _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name")
				val _cursorIndexOfSounds = CursorUtil.getColumnIndexOrThrow(_cursor, "sounds")
				if (_cursor.moveToFirst()) {
					val _tmpId: Long? = if (_cursor.isNull(_cursorIndexOfId)) null else _cursor.getLong(_cursorIndexOfId)
					stored = MixDb(
						_tmpId,
						_cursor.getString(_cursorIndexOfImage),
						_cursor.getString(_cursorIndexOfName),
						_cursor.getString(_cursorIndexOfSounds))
				}
			} finally {
				_cursor.close()
				_statement.release()
			}
			// Throws if no row has this id, so callers must pass the id of a saved mix.
			val mix = stored!!
			mix.name = newTitle
			mix.image = newCoverStr
			impl.saveMixInternal(mix)
		}
	}
}
