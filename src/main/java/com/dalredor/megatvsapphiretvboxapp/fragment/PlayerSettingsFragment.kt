/*
 * Builds the player settings screen: it reads five stored player options from the host
 * SettingsActivity's shared preferences, turns each into a display label, and shows them as rows
 * in a D-pad driven list. onCreateView inflates the binding and captures the context before
 * running the list setup, which needs both. The list is set up for TV navigation with extra layout
 * space, a parent keyline, fixed-duration linear smooth scrolling and focus kept inside it.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerSettingsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentPlayerSettingsBinding
import com.dalredor.megatvsapphiretvboxapp.model.SettingsSubOptionsModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.util.ArrayList

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class PlayerSettingsFragment : Fragment() {

    /**
     * Set in onCreateView before setup runs; setup casts it to SettingsActivity, so the fragment
     * must be hosted by that activity.
     */
    var contextt: Context? = null
    var binding: FragmentPlayerSettingsBinding? = null
    var generalSettingsAdapter: PlayerSettingsAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before setupPlayerSettingsRecyclerview, which reaches the list
        // through it.
        binding = FragmentPlayerSettingsBinding.inflate(inflater, container, false)
        contextt = requireContext()
        setupPlayerSettingsRecyclerview()
        return binding?.root
    }

    /**
     * Each preference read uses !!, so a null sharedPrefs or a stored null throws here.
     */
    private fun setupPlayerSettingsRecyclerview() {
        // Get Player Decoder data

        var playerDecoder =
            (contextt as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_MEDIA_CODEC,
                AppConst.defaultDecoder
            )!!

        // Only the two stored English decoder names are replaced with localized strings; any other
        // stored value is displayed unchanged.
        if (playerDecoder == "Hardware Decoder") {
            playerDecoder = getString(R.string.hardware_decoder)
        } else if (playerDecoder == "Software Decoder") {
            playerDecoder = getString(R.string.software_decoder)
        }

        // Get Show Network Speed Value

        val networkSpeed =
            (contextt as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_NETWORK_SPEED,
                AppConst.defaultNetworkSpeed
            )!!

        var finalNetworkSpeedValue = ""
        // Only the exact string "true" counts as enabled; any other stored value shows as
        // disabled.
        if (networkSpeed == "true") {
            finalNetworkSpeedValue = getString(R.string.enabled)
        } else {
            finalNetworkSpeedValue = getString(R.string.disabled)
        }

        // Get Open SL HW Accelerated Audio data
        var openSLOnOff =
            (contextt as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_OPENSL_ES,
                ""
            )!!

        // Only "checked" means enabled; the empty default used when unset and every other value
        // show as disabled.
        if (openSLOnOff == "") {
            openSLOnOff = getString(R.string.disabled)
        } else if (openSLOnOff == "checked") {
            openSLOnOff = getString(R.string.enabled)
        } else {
            openSLOnOff = getString(R.string.disabled)
        }

        // Open GL Pixel Format
        var openGlOnOff =
            (contextt as SettingsActivity).sharedPrefs?.getString(AppConst.LOGIN_PREF_OPENGL, "")!!

        // Same rule as OpenSL: "checked" gives enabled, anything else disabled.
        if (openGlOnOff == "") {
            openGlOnOff = getString(R.string.disabled)
        } else if (openGlOnOff == "checked") {
            openGlOnOff = getString(R.string.enabled)
        } else {
            openGlOnOff = getString(R.string.disabled)
        }

        // Buffer Size limit
        val bufferSizeLimitValue =
            (contextt as SettingsActivity).sharedPrefs?.getInt(
                AppConst.LOGIN_PREF_BUFFER_SIZE,
                AppConst.defaultBufferSize
            )!!

        // Rows are added in fixed order: decoder, buffer size, network speed, OpenSL ES, OpenGL.
        // The buffer size is an Int shown with toString, so a stored 64 shows as "64".
        val generalSettingsList = ArrayList<SettingsSubOptionsModel>()
        generalSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.player_decoder), R.drawable.icon_player_decoder,
                "fragment_player_decoder", playerDecoder
            )
        )

        generalSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.buffer_size_limit),
                R.drawable.icon_buffer_limit,
                "fragment_buffer_size_limit",
                bufferSizeLimitValue.toString()
            )
        )


        generalSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.show_network_speed),
                R.drawable.icon_show_hide_network_connection_in_player,
                "fragment_network_speed",
                finalNetworkSpeedValue
            )
        )

        generalSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.opensl_es_hw_accelerated_audio),
                R.drawable.icon_open_sl_es_audio,
                "fragment_opensl",
                openSLOnOff
            )
        )

        generalSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.opengl_opengl_pixel_format),
                R.drawable.icon_open_gl_pixel,
                "fragment_opengl",
                openGlOnOff
            )
        )

        generalSettingsAdapter =
            PlayerSettingsAdapter(requireContext(), generalSettingsList)

        // Lays out half the list width of extra items before the start and none after the end; a
        // 1000 px wide list gets 500 px at the start.
        binding?.rvPlayerSettings?.setExtraLayoutSpaceStrategy(
            object : ExtraLayoutSpaceStrategy {
                public override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return binding?.rvPlayerSettings?.width!! / 2
                }

                public override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })
        val density: Float =
            binding?.rvPlayerSettings?.getContext()?.getResources()?.getDisplayMetrics()?.density!!


        val topPaddingPixeltoDp = Common.convertPixeltoDp(0, requireContext())
        val itemAlignement = ParentAlignment(
            ParentAlignment.Edge.MIN,
            topPaddingPixeltoDp,
            .5f,
            true,
            false
        )

        binding?.rvPlayerSettings?.setParentAlignment(itemAlignement, true)
        val interpolator = LinearInterpolator()

        // Every smooth scroll uses the same linear interpolator and a duration of 200 whatever dx
        // or dy is, so long and short moves take equal time.
        binding?.rvPlayerSettings?.setSmoothScrollBehavior(
            object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                    return interpolator
                }

                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return 200
                }
            }
        )

        binding?.rvPlayerSettings?.setHasFixedSize(true)
        // Focus-out is disabled on both ends, so D-pad focus cannot leave the list past its first
        // or last row.
        binding?.rvPlayerSettings?.setFocusOutAllowed(false, false)
        binding?.rvPlayerSettings?.adapter = generalSettingsAdapter
        binding?.rvPlayerSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
    }


    /**
     * Asks the list view to take focus; does nothing if the binding has not been created, and any
     * exception thrown while focusing is ignored.
     */
    public fun requestFocusFirstItem() {
        try {
            binding?.rvPlayerSettings?.requestFocus()
        } catch (e: Exception) {
        }
    }
}
