/*
 * Mutable holder of the player screen's values: visibility, time, timer, mix name and flags.
 */
package ru.cynetra.calmingsounds.player

import ru.cynetra.calmingsounds.PlayerVisibility

class PlayerUiState(
    var playerVisibility: PlayerVisibility,
    var playingTime: Int,
    var timer: Int,
    var mixName: String,
    var mixNameRes: Int,
    var playing: Boolean,
    var mixEdited: Boolean,

    )
