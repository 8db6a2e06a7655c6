/*
 * Shows a small popup whose slider controls the music stream volume. Construction inflates the
 * layout, sets the slider range, registers a settings observer and builds the window. The observer
 * keeps the slider in step with volume changes made elsewhere, and dismissing the window
 * unregisters it.
 */
package ru.cynetra.calmingsounds

import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.google.android.material.slider.Slider

class VolumePopup(val anchorView: View) {
    var rootView: View = LayoutInflater.from(anchorView.context).inflate(R.layout.popup_volume, null, false)
    val height: Int = convertDpToPixel(50)
    val width: Int = convertDpToPixel(200)
    val audioManager: AudioManager = Application.instance.getSystemService(AudioManager::class.java)!!
    /**
     * Runs on Application.handler and rereads the music volume on any change under system
     * settings.
     */
    val settingsObserver = object : ContentObserver(Application.handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val slider = rootView.findViewById<Slider>(R.id.volumeSlider)
            slider.value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        }

        override fun deliverSelfNotifications(): Boolean {
            return false
        }

    }
    /**
     * Runs before the window initializer below assigns slider.value, so the value falls inside 0
     * to the stream maximum.
     */
    init {
        val slider = rootView.findViewById<Slider>(R.id.volumeSlider)
        slider.valueTo = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
    }




    val window: PopupWindow = PopupWindow(rootView, width, height).apply {
        isFocusable = true
        elevation = 5f
        setOnDismissListener {
            Application.instance.contentResolver.unregisterContentObserver(settingsObserver)
            log.d("VolumePopup is hidden", true, "ui")
        }
        // Registered at construction, so updates flow until dismissal.
        Application.instance.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver)

        val slider = rootView.findViewById<Slider>(R.id.volumeSlider)
        slider.value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Only user drags write the volume. Observer updates arrive with fromUser false, which
        // prevents a feedback loop.
        slider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                // Flag 0 asks for no system volume UI or sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value.toInt(), 0)
                log.v("User set volume to $value", true, "ui")
            }

        }
    }

}
