/*
 * Room entity for one saved mix: cover resource entry name, title and serialized sound list.
 */
package ru.cynetra.calmingsounds.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class MixDb(
	@PrimaryKey(autoGenerate = true) val id: Long?,
	@ColumnInfo(name = "image") var image: String,
	@ColumnInfo(name = "name") var name: String,

	/** Serialized pairs of "id:volume", separated by ';' */
	@ColumnInfo(name = "sounds") val sounds: String
)
