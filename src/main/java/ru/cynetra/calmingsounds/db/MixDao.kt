/*
 * Room DAO for saved mixes: saveMix flattens a Mix into a MixDb row, writes it with
 * replace-on-conflict and stores the returned row id back in the Mix, so a later save replaces
 * that row.
 */
package ru.cynetra.calmingsounds.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.player.Mix

@Dao
abstract class MixDao {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract fun saveMixInternal(mix: MixDb): Long

	@Query("delete from MixDb where id == :id")
	abstract fun removeMix(id: Long)

	fun saveMix(mix: Mix) {
		var serializedSounds = ""
		// Sound ids 3 and 7 give "3:<volume>;7:<volume>" with no separator after the last pair,
		// and an empty sound list gives an empty string.
		for (i in mix.sounds.indices) {
			val sound = mix.sounds[i]
			serializedSounds += sound.id.toString() + ":" + sound.volume.toString()
			if (i < mix.sounds.size - 1) {
				serializedSounds += ";"
			}
		}
		val coverId = Application.instance.resources.getResourceEntryName(mix.cover)
		val dbMix = MixDb(mix.id, coverId, mix.title, serializedSounds)
		val mixId = saveMixInternal(dbMix)
		mix.id = mixId
	}
}
