/*
 * Lets the user choose between two stream formats, "ts" and "m3u8", and stores the choice under
 * AppConst.LOGIN_PREF_ALLOWED_FORMAT in the host SettingsActivity's shared preferences.
 * onCreateView reads the saved value to set the two radio buttons, then attaches click and focus
 * listeners to the two containers. A click saves the new value, flips the radios and sends a
 * display label back to the activity. Focus changes recolor the radio and text of the focused
 * option. The public focus and fade methods act on the binding, so they have no effect until
 * onCreateView has run.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment


import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentStreamFormatBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class StreamFormatFragment : Fragment() {

    private var binding: FragmentStreamFormatBinding? = null
    /**
     * Mirrors the stored preference: an empty string or "ts" means TS and any other value means
     * M3U8, so a missing preference falls back to TS.
     */
    private var selectedStreamFormat: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentStreamFormatBinding.inflate(inflater, container, false)

        try
        {
            // Casts the context to SettingsActivity; if the read or the cast throws, the empty
            // catch below leaves both radios as the layout set them.
            selectedStreamFormat = (context as SettingsActivity).settingsSharedPrefs?.getString(
                AppConst.LOGIN_PREF_ALLOWED_FORMAT, ""
            ) ?: ""
            if (selectedStreamFormat =="" || selectedStreamFormat =="ts") {
                binding?.rbTs?.isChecked=true
                binding?.rbM3u8?.isChecked=false

            } else {
                binding?.rbTs?.isChecked=false
                binding?.rbM3u8?.isChecked=true

            }
        }
        catch (e:Exception){}

        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    private fun setupFocusChangeListener() {
        binding?.containerTs?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerM3u8?.onFocusChangeListener = OnFocusChangeAccountListener()

    }

    // Shows the focused option in white and restores the theme color once focus leaves it.
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // Branches on each container's tag string, so the layout tags must be exactly
                // "container_ts" and "container_m3u8"; any other view is ignored.
                if (v?.tag == "container_ts") {

                    binding?.rbTs?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                    binding?.tvTs?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (v?.tag == "container_m3u8") {

                    binding?.rbM3u8?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                    binding?.tvM3u8?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }
            } else {
                // The colour for the unfocused state comes from the theme's text_color attribute,
                // so it follows the active theme instead of a fixed colour.
                val colorAccent: Int = Common.getColorAccordingToTheme(context = context,
                    R.attr.text_color
                )
                // Kotlin parses this as (v?.tag ?: "") == "container_ts", so a null view or tag
                // compares as empty and matches neither branch.
                if (v?.tag ?: "" == "container_ts") {

                    binding?.rbTs?.buttonTintList = ColorStateList.valueOf(colorAccent)
                    binding?.tvTs?.setTextColor(colorAccent)


                } else if (v?.tag ?: "" == "container_m3u8") {

                    binding?.rbM3u8?.buttonTintList = ColorStateList.valueOf(colorAccent)
                    binding?.tvM3u8?.setTextColor(colorAccent)

                }
            }
        }
    }

    private fun setupclickListeners() {
        // Saves with apply(), which writes in the background, then updates the local copy and the
        // radios so the screen matches without reading preferences again.
        binding?.containerTs?.setOnClickListener { view: View? ->

            (context as SettingsActivity).settingsSharedPrefs?.edit()
                ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
            selectedStreamFormat = "ts"

            binding?.rbTs?.isChecked=true
            binding?.rbM3u8?.isChecked=false

            // The activity receives a readable label, while the preference stores only the short
            // token "ts".
            if (context is SettingsActivity) (context as SettingsActivity).updateStreamFormatSettings("MPEGTS (.ts)")

        }
        binding?.containerM3u8?.setOnClickListener { view: View? ->


            (context as SettingsActivity).settingsSharedPrefs?.edit()
                ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "m3u8")?.apply()
            selectedStreamFormat = "m3u8"

            binding?.rbTs?.isChecked=false
            binding?.rbM3u8?.isChecked=true

            // Same flow as the TS click, with token "m3u8" and label "HLS (.m3u8)".
            if (context is SettingsActivity) (context as SettingsActivity).updateStreamFormatSettings("HLS (.m3u8)")

        }

    }

    /**
     * Rechecks the radios from the in-memory selectedStreamFormat rather than from preferences,
     * then focuses the matching container. For example, "m3u8" focuses containerM3u8, which fires
     * the focus listener and turns that option white.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (selectedStreamFormat =="" || selectedStreamFormat =="ts") {
                binding?.rbTs?.isChecked=true
                binding?.rbM3u8?.isChecked=false
                binding?.containerTs?.requestFocus()
            } else {
                binding?.rbTs?.isChecked=false
                binding?.rbM3u8?.isChecked=true
                binding?.containerM3u8?.requestFocus()
            }
        }
        catch (e:Exception){}
    }

    fun hideBackNavigation() {
        // Animates only the alpha of ivBack from 1 to 0 over 300 ms; visibility is not changed, so
        // the arrow keeps its space in the layout.
        val fadeOut: ObjectAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        fadeOut.setDuration(300)
        fadeOut.start()
    }

    fun showBackNavigation() {
        // Always starts from alpha 0 whatever the current alpha is, so a call while the arrow is
        // already visible first snaps it to transparent.
        val fadeIn: ObjectAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        fadeIn.setDuration(300)
        fadeIn.start()
    }

}
