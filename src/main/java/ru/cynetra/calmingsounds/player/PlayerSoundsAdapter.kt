/*
 * Binds one row per sound, showing its icon, a volume slider and a delete button. It reports
 * deletions and user volume changes to every entry in listeners. The rows come from data, which
 * this adapter edits in place when a row is deleted.
 */
package ru.cynetra.calmingsounds.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.slider.Slider

import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.log

class PlayerSoundsAdapter(listener: SoundsAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val listeners = mutableListOf<SoundsAdapterListener>()

    init {
        listeners.add(listener)
    }

    var data: MutableList<SoundInfo> = mutableListOf()

    override fun getItemCount() = data.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val soundInfo = data[position]
        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(soundInfo.icon)

        holder.itemView.findViewById<Slider>(R.id.volume).apply {
            value = soundInfo.volume
        }
        holder.itemView.findViewById<ImageView>(R.id.delete).apply {

            setOnClickListener {

                // layoutPosition is read at click time, so it accounts for rows removed since this
                // row was bound.
                val removedSound = data[holder.layoutPosition]

                // Checked before removal. When only one row is left, listeners are told the new
                // size is 0, but the row itself stays in data and on screen.
                val isLast = data.size == 1

                for (listener in listeners) {
                    // The second argument is the size after removal; for example, 3 rows gives 2.
                    listener.onSoundRemoved(removedSound.id, data.size - 1)
                }

                if (!isLast) {
                    data.removeAt(holder.layoutPosition)
                    notifyItemRemoved(holder.layoutPosition)
                    for (listener in listeners) {
                        listener.onSoundSizeChanged(data.size)
                    }
                }

                log.d("Remove sound ${removedSound.id} (${removedSound.title}) (from player)", true, "ui")

            }
        }

        holder.itemView.findViewById<Slider>(R.id.volume).apply {

            // fromUser skips changes made in code, such as the value set during bind. A recycled
            // row drops the listener of its earlier bind.
            clearOnChangeListeners()
            addOnChangeListener { _, volume, fromUser ->
                if (fromUser) {
                    val soundInfo = data[holder.layoutPosition]
                    // Skips the report when the slider's value equals the stored volume, so a
                    // repeated value reaches listeners only once.
                    if (volume != soundInfo.volume) {

                        for (listener in listeners) {
                            listener.onSoundVolumeChanged(soundInfo.id, volume)
                        }
                        // Remember final value
                        soundInfo.volume = volume

                        log.d("Volume of the sound ${soundInfo.id} has been changed to $volume",
                            true, "ui")
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_player_sound, parent, false)
        return SoundView(view)
    }

    inner class SoundView(view: View):
        RecyclerView.ViewHolder(view)
}
