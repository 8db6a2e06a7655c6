/*
 * Loops one asset file without gaps using two prepared MediaPlayers chained by setNextMediaPlayer.
 * On each completion the finished player is released, the next becomes current and a fresh next is
 * chained.
 */
package ru.cynetra.calmingsounds.player

import android.media.AudioAttributes
import android.media.MediaPlayer
import ru.cynetra.calmingsounds.Application

class LoopMediaPlayer(val fileName: String, var volume: Float) {
	var currentPlayer: MediaPlayer
	lateinit var nextPlayer: MediaPlayer
	val duration: Int
	val audioAttrs = AudioAttributes.Builder()
		.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
		.setUsage(AudioAttributes.USAGE_MEDIA)
		.build()

	fun createMediaPlayer() : MediaPlayer {
		val player = MediaPlayer()
		val afd = Application.instance.assets.openFd(fileName)
		player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
		afd.close()
		// Volume uses a 0–100 scale, so 50 gives 0.5 per channel, and it is applied only when a
		// player is created.
		player.setVolume(volume / 100f, volume / 100f)
		player.setAudioAttributes(audioAttrs)
		player.prepare()
		return player
	}

	fun createNextMediaPlayer() {
		nextPlayer = createMediaPlayer()
		currentPlayer.setNextMediaPlayer(nextPlayer)
		currentPlayer.setOnCompletionListener(onCompletionListener)
	}

	/**
	 * Declared before init, so it is already set when init chains the first pair.
	 */
	val onCompletionListener: MediaPlayer.OnCompletionListener =
		MediaPlayer.OnCompletionListener {
			mp ->
			mp.release()
			currentPlayer = nextPlayer
			createNextMediaPlayer()
		}

	init {
		currentPlayer = createMediaPlayer()
		createNextMediaPlayer()
		duration = currentPlayer.duration
	}
}
