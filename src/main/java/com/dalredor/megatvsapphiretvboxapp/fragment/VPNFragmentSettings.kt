/*
 * Shows the VPN settings screen, where two focusable buttons open the certificate import and the
 * VPN profile list activities. onCreateView inflates the view binding, reads a theme text color
 * once, then attaches click and focus listeners to both buttons. Each button gets its own instance
 * of the inner focus listener. That listener tells the buttons apart by view tag, turning the
 * matching icon and label white on focus and back to the theme color on blur.
 * requestFocusFirstItem lets the host move focus to the add-certificate button.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.res.ResourcesCompat

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentVPNSettingsBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.ImportVPNActivity
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.VPNProfileActivity

class VPNFragmentSettings : Fragment() {

    /**
     * Assigned in onCreateView; every access uses safe calls, so methods run before inflation do
     * nothing.
     */
    private var binding: FragmentVPNSettingsBinding?= null
    /**
     * Theme text color used to restore an unfocused button's icon and label; stays 0 if the lookup
     * in onCreateView throws.
     */
    private var colorAccordingToTheme = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentVPNSettingsBinding.inflate(inflater, container, false)

        try {
            colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
        }catch (e: Exception){}

        // Both setup calls read binding, so they must run after it is assigned above or no
        // listener would be attached.
        setupClickListeners()
        setupFocusChangeListener()

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Does nothing while binding is null, and any exception from requestFocus is swallowed.
     */
    fun requestFocusFirstItem() {
        try {
            binding?.btnAddCertificate?.requestFocus()
        }catch (e: Exception){}
    }

    // open the VPN import and profile screens
    private fun setupClickListeners(){

        binding?.apply {
            btnAddCertificate?.setOnClickListener {
                try {
                    // Uses the host activity as context; if starting the activity throws, the
                    // exception is dropped and the click has no visible effect.
                    val intent = Intent(activity, ImportVPNActivity::class.java)
                    startActivity(intent)
                }catch (e: Exception){
                }
            }
        }

        binding?.apply {
            btnViewProfiles?.setOnClickListener {
                try {
                    val intent = Intent(activity, VPNProfileActivity::class.java)
                    startActivity(intent)
                }catch (e: Exception){
                }
            }
        }


    }

    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener{
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // Buttons are told apart by comparing the view tag with these exact strings using
                // ==, which for a String tag compares content; a view matching neither string is
                // left unchanged.
                if (v?.tag == "btn_add_certificate"){
                    // SRC_IN paints the icon's opaque pixels with the given color, keeping its
                    // shape.
                    binding?.ivAddCertificate
                        ?.setColorFilter(ResourcesCompat.getColor(
                        resources,
                        R.color.white,
                        null),
                            android.graphics.PorterDuff.Mode.SRC_IN)
                    binding?.tvAddCertificate?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                }
                else if (v?.tag == "btn_view_profiles") {
                    binding?.ivViewProfiles
                        ?.setColorFilter(ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null),
                            android.graphics.PorterDuff.Mode.SRC_IN)
                    binding?.tvViewProfiles?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                }
            } else {
                // Losing focus restores the color captured in onCreateView, so the icon and label
                // return to the theme text color.
                if (v?.tag == "btn_add_certificate") {
                    binding?.ivAddCertificate
                        ?.setColorFilter(colorAccordingToTheme,
                            android.graphics.PorterDuff.Mode.SRC_IN)
                    binding?.tvAddCertificate?.setTextColor(colorAccordingToTheme)
                }
                else if (v?.tag == "btn_view_profiles") {
                    binding?.ivViewProfiles
                        ?.setColorFilter(colorAccordingToTheme,
                            android.graphics.PorterDuff.Mode.SRC_IN)
                    binding?.tvViewProfiles?.setTextColor(colorAccordingToTheme)
                }
            }
        }
    }

    private fun setupFocusChangeListener(){
        binding?.apply {
            btnAddCertificate?.onFocusChangeListener = OnFocusChangeAccountListener()
        }
        binding?.apply {
            btnViewProfiles?.onFocusChangeListener = OnFocusChangeAccountListener()
        }
    }

}
