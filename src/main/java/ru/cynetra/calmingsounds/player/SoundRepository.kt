/*
 * Keeps the fixed catalogue of sounds as SoundInfo entries, each with an id, a title string
 * resource, an icon drawable, an asset path and a SoundType. When the object is first used, the
 * init block indexes that list by id into soundsMap and groups it by type into soundsTypeMap, so
 * all three hold the same SoundInfo instances. getSoundsByIds turns parallel id and volume arrays
 * into a list of entries with volumes applied, built from copy() rather than the shared instances.
 * setItemsSelected writes the checked flag on the shared instances, so the change is seen through
 * both maps as well.
 */
package ru.cynetra.calmingsounds.player

import ru.cynetra.calmingsounds.R

object SoundRepository {

    /**
     * soundsMap keys on the id, not the list position. The ids here run from 0 to 55 with none
     * missing, but they are not in list order. List order only fixes the order of sounds inside
     * each soundsTypeMap list. A repeated id would leave only its last entry in soundsMap, while
     * both entries would stay in allSounds and in their type list.
     */
    val allSounds: MutableList<SoundInfo> = listOf(
        SoundInfo(0, R.string.thunderstorm_away, R.drawable.ic_thunder_mini, "sounds/rain/distant-rumbling-strong-thunder.ogg", SoundType.RAIN),
        SoundInfo(1, R.string.thunder, R.drawable.ic_thunderstorm, "sounds/rain/exploding-thunder.ogg", SoundType.RAIN),
        SoundInfo(2, R.string.rain, R.drawable.ic_rain, "sounds/rain/rain.ogg", SoundType.RAIN),
        SoundInfo(3, R.string.rain_outside, R.drawable.ic_rain_window, "sounds/rain/rain-behind-window.ogg", SoundType.RAIN),
        SoundInfo(4, R.string.rain_forest, R.drawable.ic_rain_forest, "sounds/rain/rain-in-forest-ambience.ogg", SoundType.RAIN),
        SoundInfo(5, R.string.rain_lake, R.drawable.ic_rain_lake, "sounds/rain/rain-lake-heavy.ogg", SoundType.RAIN),
        SoundInfo(6, R.string.rain_light, R.drawable.ic_rain_light, "sounds/rain/rain-light-steady.ogg", SoundType.RAIN),
        SoundInfo(7, R.string.rain_roof, R.drawable.ic_raining, "sounds/rain/rain-under-metal-roof.ogg", SoundType.RAIN),
        SoundInfo(8, R.string.thunderstorm_rain, R.drawable.ic_rain_thunder, "sounds/rain/thunderstorm-with-light-rain.ogg", SoundType.RAIN),

        SoundInfo(9, R.string.brown_noise, R.drawable.ic_noise_1, "sounds/noise/brown.ogg", SoundType.EFFECTS),
        SoundInfo(10, R.string.pink_noise, R.drawable.ic_noise_2, "sounds/noise/pink.ogg", SoundType.EFFECTS),
        SoundInfo(11, R.string.white_noise, R.drawable.ic_noise_3, "sounds/noise/white.ogg", SoundType.EFFECTS),

        SoundInfo(12, R.string.bonfire, R.drawable.ic_bonfire, "sounds/nature/bonfire.ogg", SoundType.NATURE),
        SoundInfo(13, R.string.lake_noise, R.drawable.ic_sea, "sounds/nature/lake-waves-ambience.ogg", SoundType.NATURE),
        SoundInfo(14, R.string.north_wind, R.drawable.ic_north_wind, "sounds/nature/polar-wind.ogg", SoundType.NATURE),
        SoundInfo(15, R.string.river, R.drawable.ic_river, "sounds/nature/river-birds.ogg", SoundType.NATURE),
        SoundInfo(16, R.string.strongWind, R.drawable.ic_cold, "sounds/nature/strong-stormy-wind.ogg", SoundType.NATURE),
        SoundInfo(17, R.string.raindrops, R.drawable.ic_drops, "sounds/nature/water-drops-in-cave.ogg", SoundType.NATURE),
        SoundInfo(18, R.string.stream, R.drawable.ic_river_2, "sounds/nature/water-stream-in-forest.ogg", SoundType.NATURE),
        SoundInfo(19, R.string.wind, R.drawable.ic_wind_2, "sounds/nature/wind-howl.ogg", SoundType.NATURE),

        SoundInfo(27, R.string.forest, R.drawable.ic_forest, "sounds/nature/forest-1.ogg", SoundType.NATURE),
        SoundInfo(28, R.string.forestWind, R.drawable.ic_wind, "sounds/nature/forest-wind.ogg", SoundType.NATURE),
        SoundInfo(29, R.string.leavesWalking, R.drawable.ic_leaves, "sounds/nature/walk-on-leaves-in-forest.ogg", SoundType.NATURE),
        SoundInfo(31, R.string.night, R.drawable.ic_cloudy_night, "sounds/nature/night.ogg", SoundType.NATURE),
        SoundInfo(32, R.string.storm, R.drawable.ic_sea_storm, "sounds/nature/storm-2.ogg", SoundType.NATURE),
        SoundInfo(34, R.string.sea, R.drawable.ic_sunset, "sounds/nature/sea-waves.ogg", SoundType.NATURE),

        SoundInfo(20, R.string.morning_birds, R.drawable.ic_bird_2, "sounds/animals/bird-morning.ogg", SoundType.ANIMALS),
        SoundInfo(21, R.string.crickets, R.drawable.ic_cricket, "sounds/animals/crickets.ogg", SoundType.ANIMALS),
        SoundInfo(22, R.string.forest_birds, R.drawable.ic_bird_1, "sounds/animals/forest-bird.ogg", SoundType.ANIMALS),
        SoundInfo(23, R.string.frogs, R.drawable.ic_frog, "sounds/animals/frogs.ogg", SoundType.ANIMALS),
        SoundInfo(24, R.string.sparrows, R.drawable.ic_sparrow, "sounds/animals/sparrows.ogg", SoundType.ANIMALS),
        SoundInfo(25, R.string.mosquitoes, R.drawable.ic_mosquito, "sounds/animals/mosquito-1.ogg", SoundType.ANIMALS),
        SoundInfo(26, R.string.fly, R.drawable.ic_fly, "sounds/animals/fly.ogg", SoundType.ANIMALS),
        SoundInfo(35, R.string.seagulls, R.drawable.ic_seagull, "sounds/animals/seagulls.ogg", SoundType.ANIMALS),

        SoundInfo(30, R.string.insideCar, R.drawable.ic_car, "sounds/city/inside-car.ogg", SoundType.CITY),
        SoundInfo(36, R.string.train, R.drawable.ic_train, "sounds/city/train.ogg", SoundType.CITY),
        SoundInfo(37, R.string.crowd, R.drawable.ic_crowd, "sounds/city/crowd-1.ogg", SoundType.CITY),
        SoundInfo(38, R.string.plane, R.drawable.ic_plane, "sounds/city/jet.ogg", SoundType.CITY),
        SoundInfo(48, R.string.cafe, R.drawable.ic_coffee_shop, "sounds/city/cafe.ogg", SoundType.CITY),
        SoundInfo(55, R.string.kids, R.drawable.ic_kids, "sounds/city/kids.ogg", SoundType.CITY),

        SoundInfo(39, R.string.harmony, R.drawable.ic_flute, "sounds/music/flute-1.ogg", SoundType.MUSIC),
        SoundInfo(40, R.string.calmness, R.drawable.ic_stones, "sounds/music/meditation-1.ogg", SoundType.MUSIC),
        SoundInfo(41, R.string.meditation_1, R.drawable.ic_meditation, "sounds/music/meditation-2.ogg", SoundType.MUSIC),
        SoundInfo(42, R.string.relaxation, R.drawable.ic_grand_piano, "sounds/music/piano-2.ogg", SoundType.MUSIC),
        SoundInfo(43, R.string.guitar, R.drawable.ic_guitar, "sounds/music/guitar.ogg", SoundType.MUSIC),
        SoundInfo(44, R.string.flute_1, R.drawable.ic_flute_2, "sounds/music/flute-2.ogg", SoundType.MUSIC),
        SoundInfo(45, R.string.piano_1, R.drawable.ic_piano, "sounds/music/piano-1.ogg", SoundType.MUSIC),
        SoundInfo(46, R.string.violin, R.drawable.ic_violin, "sounds/music/violin.ogg", SoundType.MUSIC),
        SoundInfo(47, R.string.harp, R.drawable.ic_harp, "sounds/music/harp.ogg", SoundType.MUSIC),

        SoundInfo(49, R.string.clock, R.drawable.ic_clock, "sounds/room/clock.ogg", SoundType.ROOM),
        SoundInfo(33, R.string.fireplace, R.drawable.ic_fireplace, "sounds/room/fireplace.ogg", SoundType.ROOM),
        SoundInfo(50, R.string.fan, R.drawable.ic_fan, "sounds/room/fan.ogg", SoundType.ROOM),
        SoundInfo(51, R.string.film_projector, R.drawable.ic_projector, "sounds/room/film-projector.ogg", SoundType.ROOM),
        SoundInfo(52, R.string.jacuzzi, R.drawable.ic_bath, "sounds/room/jacuzzi.ogg", SoundType.ROOM),
        SoundInfo(53, R.string.hairdryer, R.drawable.ic_hairdryer, "sounds/room/hairdryer.ogg", SoundType.ROOM),
        SoundInfo(54, R.string.cooking, R.drawable.ic_cooking, "sounds/room/cooking.ogg", SoundType.ROOM),
    ).toMutableList()

    /**
     * Maps each id to its catalogue entry; it is filled once by init and read by getSoundsByIds.
     */
    val soundsMap = HashMap<Int, SoundInfo>()
    /**
     * Maps each SoundType to its sounds in allSounds order; all seven types have at least one
     * entry in the catalogue, so no type key is absent.
     */
    val soundsTypeMap = HashMap<SoundType, MutableList<SoundInfo>>()

    /**
     * Object properties and init blocks run top to bottom, so this block must stay below both map
     * declarations; placed above them, it would run while they are still null.
     */
    init {
        allSounds.forEach {
            soundsMap[it.id] = it
            // getOrPut creates an empty list the first time a type is met and appends to it
            // afterwards, which keeps catalogue order within each type.
            soundsTypeMap.getOrPut(it.soundType) { mutableListOf() }.add(it)
        }
    }

    /**
     * Walks soundsIds with idx as the shared index into volumeArr, so each volume stays paired
     * with its id even when an id is skipped. For ids [2, 99, 11] and volumes [0.5, 0.3, 0.8], 99
     * has no entry, so the result is rain at 0.5 and white noise at 0.8. A duplicate id gives two
     * separate items. volumeArr is read only for known ids and needs an element at each such
     * index.
     */
    fun getSoundsByIds(soundsIds: IntArray, volumeArr: FloatArray): MutableList<SoundInfo> {
        val resultList: MutableList<SoundInfo> = mutableListOf()
        var idx = 0
        soundsIds.forEach {
            soundsMap[it]?.let { si ->
                val soundInfo = si.copy()
                // The volume goes onto the value copy() returns, not onto the entry held in
                // soundsMap.
                soundInfo.volume = volumeArr[idx]
                resultList.add(soundInfo)
            }
            // Incremented for every id, found or not, to keep the pairing with volumeArr.
            idx++
        }
        return resultList
    }

    /**
     * Sets checked on every catalogue entry and clears it on any entry not in ids; an empty set
     * clears them all.
     */
    fun setItemsSelected(ids: Set<Int>) {
        allSounds.forEach {
            it.checked = it.id in ids
        }
    }
}
