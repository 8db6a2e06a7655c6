/*
 * Runs on the worker to start a mix. It first replaces the player's mix. From PAUSE it resumes the
 * existing media players. From STOPPED it builds one looping player per sound, logs each file's
 * duration and title, then starts them all. Every branch ends with the state set to PLAYING.
 */
package ru.cynetra.calmingsounds.player

import org.apache.commons.lang3.time.DurationFormatUtils
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.log

class MixPlayerPlayRunnable(
    private val player: MixPlayer,
    private val newMix: Mix,
) : Runnable {
    override fun run() {

        player.mix = newMix

        when (player.state) {
            MixPlayer.State.PLAYING -> {
                // Should not happen, log an error
                log.e("Unexpected play() call!", true)
            }
            // Resuming reuses the players built before the pause; none are rebuilt.
            MixPlayer.State.PAUSE -> {
                // Start all previously created media players
                for (mediaPlayer in player.mediaPlayers) {
                    mediaPlayer.currentPlayer.start()
                }
            }
            MixPlayer.State.STOPPED -> {

                // Load media files and log their info
                (player.mix ?: return).let { mix ->
                    val out = StringBuilder()
                    for (soundInfo in mix.sounds) {
                        val mediaPlayer = LoopMediaPlayer(
                            fileName = soundInfo.fileName,
                            volume = soundInfo.volume,
                        )
                        // The duration is passed as milliseconds, so the mm:ss pattern turns 95000
                        // into 01:35.
                        out.append(
                            "id: ${soundInfo.id} fileName: ${soundInfo.fileName} duration: = " +
                                    "${DurationFormatUtils.formatDuration(mediaPlayer.duration.toLong(), "mm:ss")} " +
                                    "Title: ${Application.instance.resources.getString(soundInfo.title)}"
                        ).append('\n')

                        // Appended in mix.sounds order, so remove and volume lookups can use the
                        // same index in both lists.
                        player.mediaPlayers.add(mediaPlayer)
                    }
                    log.d("Loaded media files:\n$out")


                    // Start all loaded media players
                    for (mediaPlayer in player.mediaPlayers) {
                        mediaPlayer.currentPlayer.start()
                    }

                }
            }
        }
        // Also reached after the PLAYING branch, which only logs.
        player.state = MixPlayer.State.PLAYING
    }
}
