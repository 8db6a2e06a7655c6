/*
 * Provides the concrete MixDatabase that Room opens: a lazily built DAO, and an open helper whose
 * delegate creates the single `MixDb` table plus Room's master table and stores the identity hash
 * there. On open, the delegate keeps the database and starts the invalidation tracker, which
 * watches only `MixDb`.
 */
package ru.cynetra.calmingsounds.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * What Room's annotation processor would generate for MixDatabase; Room.databaseBuilder loads it by name.
 */
class MixDatabase_Impl : MixDatabase() {
	/**
	 * Built on first use, so each database instance holds one MixDao_Impl.
	 */
	override val dao: MixDao by lazy { MixDao_Impl(this) }

	override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
		// Schema version 1; RoomOpenHelper compares it with the version stored in the file.
		val delegate = object : RoomOpenHelper.Delegate(1) {
			override fun createAllTables(db: SupportSQLiteDatabase) {
				db.execSQL("CREATE TABLE IF NOT EXISTS `MixDb` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `image` TEXT NOT NULL, `name` TEXT NOT NULL, `sounds` TEXT NOT NULL)")
				db.execSQL(RoomMasterTable.CREATE_QUERY)
				db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
			}

			override fun dropAllTables(db: SupportSQLiteDatabase) {
				db.execSQL("DROP TABLE IF EXISTS `MixDb`")
			}

			override fun onCreate(db: SupportSQLiteDatabase) {}

			override fun onOpen(db: SupportSQLiteDatabase) {
				mDatabase = db
				internalInitInvalidationTracker(db)
			}

			// Validation always passes, so a table that differs from the CREATE statement is not
			// detected on open.
			override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
		}
		// The same hash is given as identity and legacy hash and must match the one
		// createAllTables inserted.
		val helper = RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH)
		return config.sqliteOpenHelperFactory.create(
			SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(helper).build())
	}

	override fun createInvalidationTracker() = InvalidationTracker(this, "MixDb")

	override fun clearAllTables() {
		assertNotMainThread()
		// The delete runs in a transaction that rolls back unless setTransactionSuccessful is
		// reached; assertNotMainThread throws on the main thread.
		val db = openHelper.writableDatabase
		try {
			beginTransaction()
			db.execSQL("DELETE FROM `MixDb`")
			setTransactionSuccessful()
		} finally {
			endTransaction()
		}
	}

	private companion object {
		const val IDENTITY_HASH = "b7d1f0c3a2e54f6a9c8d7e6f5a4b3c21"
	}
}
