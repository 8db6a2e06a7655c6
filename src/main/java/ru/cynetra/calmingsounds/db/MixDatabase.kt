/*
 * Room database holding the single MixDb table, exposed as a lazily built process-wide instance.
 */
package ru.cynetra.calmingsounds.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import ru.cynetra.calmingsounds.Application

@Database(entities = [MixDb::class], version = 1, exportSchema = false)

abstract class MixDatabase: RoomDatabase() {
	abstract val dao: MixDao

	companion object {
		val instance: MixDatabase by lazy {
			// Main-thread queries are allowed, so DAO calls block whichever thread makes them.
			Room.databaseBuilder(Application.instance, MixDatabase::class.java, "mix_database")
				.allowMainThreadQueries()
				.build()
		}
	}
}
