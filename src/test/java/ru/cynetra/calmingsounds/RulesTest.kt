/*
 * Checks two rules under Robolectric. SoundRepository.getSoundsByIds must pair each id with the
 * volume at the same index and drop unknown ids. Mixes saved through the DAO must come back newest
 * first with their own volumes, both as raw rows from storedMixes and through MixAdapter.data.
 */
package ru.cynetra.calmingsounds

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.cynetra.calmingsounds.db.MixDatabase
import ru.cynetra.calmingsounds.player.Mix
import ru.cynetra.calmingsounds.player.MixAdapter
import ru.cynetra.calmingsounds.player.SoundRepository

/** The rules the mixes rest on: id/volume pairing, and a stored mix's sound string read back. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun getSoundsByIdsPairsVolumesByPositionAndSkipsUnknownIds() {
        // Id 99 is expected to be unknown, so only 2 and 11 come back, each with its own index's
        // volume (50f and 30f); the 80f at 99's index is dropped, not shifted onto 11.
        val sounds = SoundRepository.getSoundsByIds(intArrayOf(2, 99, 11), floatArrayOf(50f, 80f, 30f))
        assertEquals(listOf(2 to 50f, 11 to 30f), sounds.map { it.id to it.volume })
        // The returned sound must be a different object from the repository's entry, so a mix's
        // volume does not land in the shared map.
        assertNotSame(SoundRepository.soundsMap[2], sounds[0])
    }

    @Test
    fun storedMixesReadBackNewestFirstWithTheirOwnVolumes() {
        val dao = MixDatabase.instance.dao
        val mine = Mix(R.drawable.mix_custom_2, "Mine", SoundRepository.getSoundsByIds(intArrayOf(1, 6), floatArrayOf(45f, 65.5f)), -1)
        dao.saveMix(mine)
        dao.saveMix(Mix(R.drawable.mix_custom_3, "Other", SoundRepository.getSoundsByIds(intArrayOf(6), floatArrayOf(10f)), -1))
        // Sounds are stored as "id:volume" pairs joined by ';', volumes written as floats: 45f
        // becomes "45.0" and 65.5f stays "65.5". "Other" was saved last, so it comes first.
        assertEquals(listOf("Other|mix_custom_3|6:10.0", "Mine|mix_custom_2|1:45.0;6:65.5"), storedMixes())

        val read = MixAdapter.data.take(2)
        assertEquals(listOf("Other", "Mine"), read.map { it.title })
        assertEquals(listOf(R.drawable.mix_custom_3, R.drawable.mix_custom_2), read.map { it.cover })
        assertEquals(mine.id, read[1].id)
        assertEquals(listOf(6 to 10f), read[0].sounds.map { it.id to it.volume })
        assertEquals(listOf(1 to 45f, 6 to 65.5f), read[1].sounds.map { it.id to it.volume })
        // Sixteen is the two saved mixes plus the fourteen the list holds before any save.
        assertEquals(16, MixAdapter.data.size)
    }
}
