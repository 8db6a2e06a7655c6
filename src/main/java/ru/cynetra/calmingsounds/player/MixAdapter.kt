/*
 * Shows a grid of sound mixes. A list shared through the companion holds the built-in mixes, and
 * the first use of the companion puts the user mixes saved in the database in front of them.
 * Binding a card sets its title, cover, selection frame and a bottom margin for the last grid row.
 * Tapping a card makes it the one selected, playing item and passes a copy of its sounds to
 * SoundPlayer. Edit and delete choices from a card's menu, shown only for mixes with a database
 * id, go to the MixListener, which can also block taps.
 */
package ru.cynetra.calmingsounds.player

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.bumptech.glide.Glide
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.db.MixDao_Impl
import ru.cynetra.calmingsounds.db.MixDatabase
import ru.cynetra.calmingsounds.db.MixDb
import ru.cynetra.calmingsounds.log

/**
 * columns must equal the grid's span count and must not be zero, because onBindViewHolder divides
 * by it.
 */
class MixAdapter(var columns: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The list lives in the companion, so every adapter instance shares it, and list indexes
         * are adapter positions.
         */
        val data = mutableListOf(
            Mix(
                R.drawable.mix_rain_and_thunderstorm,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(1, 6), floatArrayOf(45f, 65f)),
                R.string.mix_1
            ),
            Mix(
                R.drawable.mix_swamp,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(23, 25), floatArrayOf(40f, 80f)),
                R.string.mix_2
            ),
            Mix(
                R.drawable.mix_forest_birds,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(22, 27), floatArrayOf(50f, 80f)),
                R.string.mix_3
            ),
            Mix(
                R.drawable.mix_bonfire,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(12), floatArrayOf(80f)),
                R.string.mix_4
            ),
            Mix(
                R.drawable.mix_autumn_forest,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(28, 29), floatArrayOf(35f, 75f)),
                R.string.mix_5
            ),
            Mix(
                R.drawable.mix_rain_road,
                title = "",
                SoundRepository.getSoundsByIds(intArrayOf(30, 6), floatArrayOf(100f, 35f)),
                R.string.mix_6
            ),
            Mix(
                R.drawable.mix_summer_night,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(31, 21), floatArrayOf(100f, 10f)),
                R.string.mix_7
            ),
            Mix(
                R.drawable.mix_sea_storm,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(32, 16), floatArrayOf(100f, 10f)),
                R.string.mix_8
            ),
            Mix(
                R.drawable.mix_winter,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(33, 14), floatArrayOf(70f, 20f)),
                R.string.mix_9
            ),
            Mix(
                R.drawable.mix_seashore,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(34, 35), floatArrayOf(50f, 90f)),
                R.string.mix_10
            ),
            Mix(
                R.drawable.mix_spring_stream,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(18, 22), floatArrayOf(90f, 40f)),
                R.string.mix_11
            ),
            Mix(
                R.drawable.mix_cave,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(17, 14), floatArrayOf(70f, 10f)),
                R.string.mix_12
            ),
            Mix(
                R.drawable.mix_night_express,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(36, 37), floatArrayOf(100f, 80f)),
                R.string.mix_13
            ),
            Mix(
                R.drawable.mix_airplane,
                title = "",
                sounds = SoundRepository.getSoundsByIds(intArrayOf(38, 37), floatArrayOf(80f, 20f)),
                R.string.mix_14
            )
        )

        init {
            // User mixes from the database, newest first, are placed before the built-in ones
            val dao = MixDatabase.instance.dao as MixDao_Impl
            // The query comes from Room's pool with zero bind arguments and must be released,
            // which the finally block does.
            val query = RoomSQLiteQuery.acquire("select * from MixDb order by id desc", 0)
            // The read runs synchronously on whichever thread first touches the companion, and
            // Room throws here if that thread is inside a suspending transaction.
            dao.__db.assertNotSuspendingTransaction()
            val cursor: Cursor = DBUtil.query(dao.__db, query, false, null)
            val dbRows = try {
                val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                val imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image")
                val nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name")
                val soundsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sounds")
                val rows = ArrayList<MixDb>(cursor.count)
                while (cursor.moveToNext()) {
                    // A null id column is kept as a null Long.
                    val id = if (cursor.isNull(idIndex)) null else cursor.getLong(idIndex)
                    rows.add(
                        MixDb(
                            id,
                            cursor.getString(imageIndex),
                            cursor.getString(nameIndex),
                            cursor.getString(soundsIndex)
                        )
                    )
                }
                rows
            } finally {
                cursor.close()
                query.release()
            }
            // The sounds column holds entries separated by ';', each written as "id:volume". For
            // example, "6:45.0;1:65.0" gives sound 6 at volume 45 and sound 1 at volume 65. An id
            // missing from soundsMap throws at the !!, and an entry without ':' throws an index
            // error.
            val dbMixes = dbRows.map { mix ->
                val sounds = mix.sounds.split(";").map { sound ->
                    val s = sound.split(":")
                    // The entry is copied so that setting the volume does not change the shared
                    // entry in soundsMap.
                    val soundInfo = SoundRepository.soundsMap[s[0].toInt()]!!.copy()
                    soundInfo.volume = s[1].toFloat()
                    soundInfo
                }.toMutableList()
                // The image column holds a drawable resource name. getIdentifier returns 0 when no
                // drawable has that name, so the untitled cover is used instead.
                var iconId = Application.instance.resources.getIdentifier(mix.image, "drawable", Application.instance.packageName)
                if (iconId == 0) iconId = R.drawable.mix_untitled
                // A titleRes of -1 goes with the stored name as the title. The database id is set
                // after construction.
                Mix(iconId, mix.name, sounds, -1).apply { id = mix.id }
            }
            // Inserting at index 0 keeps the newest-first order ahead of the built-in mixes.
            data.addAll(0, dbMixes)
        }
    }

    var mixListener: MixListener? = null
    /**
     * Position in data of the card marked as playing, or null when no card is marked.
     */
    var selected: Int? = null

    inner class MixViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Resets the playing flag of the selected mix. Pass notify=false when the caller redraws the
     * list itself.
     */
    fun clearSelection(notify: Boolean) {
        selected?.let { s ->
            data[s].playing = false
            if (notify) notifyItemChanged(s)
            selected = null
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Built-in mixes have a null id and never match. Returns -1 when no mix has the id.
     */
    fun getMixPositionById(id: Long): Int = data.indexOfFirst { it.id != null && it.id == id }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // True for every card in the last grid row. With 14 items and 3 columns, 14 % 3 = 2, so
        // the row starts at 12 and positions 12 and 13 get the margin. With 12 items the row
        // starts at 9. When size ≤ columns, every card is in the single row.
        val showMargin = data.size <= columns || i >= if (data.size % columns == 0) data.size - columns else data.size - data.size % columns
        val mix = data[i]
        // Clips the card's content to the outline of its background.
        holder.itemView.clipToOutline = true
        // The cast only works when the RecyclerView uses a GridLayoutManager. The margin is set on
        // every bind because recycled views keep their old value.
        holder.itemView.layoutParams =
            (holder.itemView.layoutParams as GridLayoutManager.LayoutParams).apply {
                bottomMargin = if (showMargin) Application.instance.resources.getDimension(R.dimen.mixCardMargin).toInt() else 0
            }
        holder.itemView.findViewById<TextView>(R.id.title).text = mix.getMixTitle()
        // Only database mixes can be edited or deleted.
        holder.itemView.findViewById<ImageView>(R.id.menu).visibility =
            if (mix.id == null) View.GONE else View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.menu).setOnClickListener {
            PopupMenu(holder.itemView.context, holder.itemView.findViewById<ImageView>(R.id.menu)).apply {
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.edit -> {
                            log.d("Click \"Edit\" item (id = ${mix.id})", true, "ui")
                            mixListener?.onMixEdit(mix)
                        }
                        R.id.delete -> {
                            log.d("Click \"Delete\" item (id = ${mix.id})", true, "ui")
                            mixListener?.onMixDelete(mix)
                        }
                    }
                    // Every item counts as handled, including ids not matched above.
                    true
                }
                // The menu is inflated after the listener is set and before it is shown.
                inflate(R.menu.mix_menu)
                show()
            }
        }
        // Glide ties the load to the item view, and cover is a drawable resource id.
        Glide.with(holder.itemView)
            .load(mix.cover)
            .into(holder.itemView.findViewById(R.id.cover))
        holder.itemView.findViewById<ImageView>(R.id.frameSelected).visibility =
            if (mix.playing) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // A null listener lets the tap through. Only an explicit false blocks it.
            if (mixListener?.isActionAllowed() == false) return@setOnClickListener
            val adapterPosition = holder.adapterPosition

            // During layout changes the position can be NO_POSITION. Then the selection is left
            // unchanged, but the mix still plays.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // The earlier card is unflagged and redrawn so that only one frame shows.
                selected?.let {
                    data[it].playing = false
                    notifyItemChanged(it)
                }

                selected = adapterPosition
                data[adapterPosition].playing = true
                notifyItemChanged(adapterPosition)
            }
            log.i("Click on mix $mix", true, "ui")
            // The player gets its own copies of the sounds
            val mixCopy = Mix(mix.cover, mix.title, mix.sounds.map { it.copy() }.toMutableList(), mix.titleRes).apply { id = mix.id }
            SoundPlayer.playMix(mixCopy)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mix, parent, false)
        return MixViewHolder(view)
    }

}
