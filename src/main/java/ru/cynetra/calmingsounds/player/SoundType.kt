/*
 * Seven sound categories, each tied to a view id resource; catalogue entries are grouped by these
 * categories.
 */
package ru.cynetra.calmingsounds.player

import ru.cynetra.calmingsounds.R

@Suppress("unused")
enum class SoundType(val id: Int) {
    RAIN(R.id.typeRain),
    NATURE(R.id.typeNature),
    ANIMALS(R.id.typeAnimals),
    EFFECTS(R.id.typeEffects),
    CITY(R.id.typeCity),
    MUSIC(R.id.typeMusic),
    ROOM(R.id.typeRoom);

    companion object
}
