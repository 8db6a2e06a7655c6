/*
 * Binds a list of SoundInfo to RecyclerView rows inflated from item_sound, showing each title,
 * icon and checked state. A click passes the bound sound to listener only when
 * isActionAllowedListener returns true. notifySoundUpdated redraws the single row that holds an
 * equal item.
 */
package ru.cynetra.calmingsounds.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.convertDpToPixel
import ru.cynetra.calmingsounds.ui.views.CheckableView

class SoundsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var isActionAllowedListener: (() -> Boolean)? = null
    var listener: ((SoundInfo) -> Unit)? = null
    var data: MutableList<SoundInfo> = mutableListOf()
    var columns: Int = 1

    class SoundViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SoundViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sound, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sound = data[position]
        // The cell's column is position % columns; adding one and taking % 2 gives 0 for
        // odd-numbered columns. With 3 columns, position 4 is column 1, so offsetTop is 0 and the
        // cell gets a 10 dp top margin; position 3 is column 0 and gets none.
        val offsetTop = (position % columns + 1) % 2

        val soundIcon: CheckableView = holder.itemView.findViewById(R.id.soundIcon)
        val soundIconBlock: FrameLayout = holder.itemView.findViewById(R.id.soundIconBlock)
        soundIconBlock.clipToOutline = true

        val soundName: TextView = holder.itemView.findViewById(R.id.soundName)

        soundName.setText(sound.title)
        soundIcon.setImageResource(sound.icon)
        soundIcon.setChecked(sound.checked)
        val params = soundIconBlock.layoutParams as ViewGroup.MarginLayoutParams
        // The else branch sets 0 explicitly because a recycled holder would otherwise keep the
        // margin from its previous position.
        params.topMargin = if (offsetTop == 0) {
            convertDpToPixel(10)
        } else {
            0
        }
        soundIconBlock.layoutParams = params

        holder.itemView.setOnClickListener {
            // If the gate is null, the click is treated as not allowed, since only a true result
            // passes.
            if (isActionAllowedListener?.invoke() == true) {
                listener?.invoke(sound)
            }
        }
    }

    fun notifySoundUpdated(soundInfoToBeUpdated: SoundInfo) {
        // indexOf finds the first equal item; a sound not in data causes no refresh.
        val position = data.indexOf(soundInfoToBeUpdated)
        if (position != -1) {
            notifyItemChanged(position)
        }
    }
}
