/*
 * In-memory mix of sounds with a cover drawable, shown to media sessions through getMetadata.
 */
package ru.cynetra.calmingsounds.player

import android.graphics.BitmapFactory
import android.support.v4.media.MediaMetadataCompat
import ru.cynetra.calmingsounds.Application

class Mix(
	var cover: Int,
	var title: String,
	var sounds: MutableList<SoundInfo>,
	var titleRes: Int) {

	/**
	 * Stays null until MixDao.saveMix stores the row id here.
	 */
	var id: Long? = null
	var progress: Int = 0
	var playing: Boolean = false

	fun getMetadata(): MediaMetadataCompat = MediaMetadataCompat.Builder()
		.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
			BitmapFactory.decodeResource(Application.instance.resources, cover))
		.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getMixTitle())
		.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
		.build()

	/**
	 * An empty title falls back to the string resource titleRes.
	 */
	fun getMixTitle(): String = if (title.isEmpty()) Application.instance.resources.getString(titleRes) else title

	/**
	 * Gives e.g. ["Rain" (2 sounds) id=5], and the id part is left out while id is null.
	 */
	override fun toString(): String = """["${getMixTitle()}" (${sounds.size} sounds)${if (id != null) """ id=$id""" else ""}]"""
}
