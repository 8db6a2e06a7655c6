/*
 * Shows the sounds of one category in a grid, using the sounds adapter shared through SoundPlayer,
 * with a chip group choosing the category. Each check change swaps the adapter's data for that
 * category's list from SoundRepository and stores the choice in the view model. When the view is
 * recreated, the stored category is checked again, which reloads its sounds. onDestroyView clears
 * the adapter's listener and detaches it from the list.
 */
package ru.cynetra.calmingsounds.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.frg_sounds.*
import ru.cynetra.calmingsounds.MainActivity
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.log
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.player.SoundRepository
import ru.cynetra.calmingsounds.player.SoundType
import ru.cynetra.calmingsounds.player.SoundsAdapter

class SoundsFragment : BaseFragment(R.layout.frg_sounds) {
    private val model by viewModels<SoundFragmentModel>()
    lateinit var adapter: SoundsAdapter
        private set

    override fun onDestroyView() {
        super.onDestroyView()
        SoundPlayer.soundsAdapter.isActionAllowedListener = null
        soundsList.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val cardWidth = resources.getDimension(R.dimen.soundWidth)
        val displayWidth = resources.displayMetrics.widthPixels
        val columns = (displayWidth / cardWidth).toInt()
        val layoutManager = GridLayoutManager(requireActivity(), columns)

        soundsList.layoutManager = layoutManager

        this.adapter = SoundPlayer.soundsAdapter.apply {
            this.columns = columns
            isActionAllowedListener = { (requireActivity() as MainActivity).isActionAllowed() }
        }

        soundsList.adapter = adapter

        // A checked id that matches no SoundType falls back to ANIMALS.
        soundTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            val soundType =
                SoundType
                    .values()
                    .firstOrNull { it.id == checkedId }
                    ?: SoundType.ANIMALS

            log.d("Sound type changed to $soundType", tag = "ui")

            SoundPlayer.soundsAdapter.apply {
                // The !! throws if soundsTypeMap has no entry for the chosen type.
                this.data = SoundRepository.soundsTypeMap[soundType]!!
                notifyDataSetChanged()
            }

            model.selectedSoundType = soundType
        }

        // The listener is registered before this call, so checking the stored category fires it
        // and fills the list.
        soundTypeGroup.check(model.selectedSoundType.id)

        (requireActivity() as MainActivity).currentBackgroundColor.observe(viewLifecycleOwner) {
            // The chip bar's background follows the activity's current background color for as
            // long as this view lives.
            chipGroupScroll.setBackgroundColor(it)
        }
    }
}
