/*
 * Builds the three-entry EPG settings menu (source, days, timeline) and shows it in a D-pad driven
 * DpadRecyclerView. onCreateView inflates the binding before running setup, because every setup
 * step reaches the list through binding and would be skipped while it is null. Setup fills the
 * option list and wraps it in EPGSettingsAdapter. It then sets layout space, alignment, scroll
 * animation and focus rules before attaching the adapter.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.EPGSettingsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentEPGOptionsBinding
import com.dalredor.megatvsapphiretvboxapp.model.SettingsSubOptionsModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class EPGSettingsFragment : Fragment() {

    private var binding: FragmentEPGOptionsBinding? = null
    var contextt: Context? = null
    var epgSettingsAdapter: EPGSettingsAdapter? = null

    private fun setupEPGSettingsRecyclerview() {
        // Insertion order here is the order the entries appear in the menu.
        val epgOptions: ArrayList<SettingsSubOptionsModel> = ArrayList()

        // Each entry carries a localized label, an icon, a fragment key string and an empty fourth
        // value.
        epgOptions.add(
            SettingsSubOptionsModel(
                getString(R.string.epg_source),
                R.drawable.icon_epg_source,
                "fragment_epg_source",
                ""
            )
        )

        epgOptions.add(
            SettingsSubOptionsModel(
                getString(R.string.epg_days),
                R.drawable.icon_epg_days,
                "fragment_epg_days",
                ""
            )
        )

        epgOptions.add(
            SettingsSubOptionsModel(
                getString(R.string.epg_timeline),
                R.drawable.icon_epg_timeline,
                "fragment_epg_timeline",
                ""
            )
        )


        epgSettingsAdapter =
            EPGSettingsAdapter(requireContext(), epgOptions)



        // Lays out extra items before the start edge, so rows coming in from the top exist before
        // focus reaches them.
        binding?.rvEpgSettings?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // This is read at layout time, so it uses the measured width; a 1080-pixel-wide
                // list reserves 540 pixels.
                return binding?.rvEpgSettings?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        val scale = binding?.rvEpgSettings?.context?.resources?.displayMetrics?.density!!

        // The result is the offset of the parent alignment below.
        val spacing: Int = Common.convertPixeltoDp(0, requireContext())

        // Pins the focused item at fraction 0.5 of the list so it stays centred while scrolling;
        // the trailing true applies the change smoothly.
        binding?.rvEpgSettings?.setParentAlignment(
            ParentAlignment(
                ParentAlignment.Edge.MIN,
                spacing,
                0.5f,
                true,
                false
            ),
            true
        )

        // One interpolator instance is shared by every smooth scroll, which runs at constant speed
        // for a fixed 200 whatever the distance.
        val interpolator = LinearInterpolator()
        binding?.rvEpgSettings?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(
                dx: Int,
                dy: Int
            ): android.view.animation.Interpolator {
                return interpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 200
            }
        })
        binding?.rvEpgSettings?.setHasFixedSize(true)
        // Stops D-pad focus from leaving the list past its first or last item.
        binding?.rvEpgSettings?.setFocusOutAllowed(false, false)
        binding?.rvEpgSettings?.setAdapter(epgSettingsAdapter)
        binding?.rvEpgSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {

            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEPGOptionsBinding.inflate(inflater, container, false)
        contextt = requireContext()
        setupEPGSettingsRecyclerview()
        return binding?.root
    }

    fun requestFocusFirstItem() {
        try {
            binding?.rvEpgSettings?.requestFocus()
        } catch (e: Exception) {
        }
    }
}
