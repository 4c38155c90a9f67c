/*
 * Shows an About screen with two buttons that each open WebViewActivity on a fixed URL passed as
 * the "url" extra. onCreateView inflates the binding, attaches a focus listener to both buttons,
 * then wires the click handlers. The focus listener finds the button by its view tag and recolours
 * that button's two icons and label. Focus turns them white; losing focus sets them back to the
 * theme's text_color. Every later step reaches views through the shared binding field.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.WebViewActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentAboutBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class AboutFragment : Fragment() {

    /**
     * Null until onCreateView assigns it; all uses go through safe calls, so any call made before
     * inflation does nothing.
     */
    var binding: FragmentAboutBinding? = null


    /**
     * Needs binding to be set first, which is why onCreateView calls it after inflation. Both
     * handlers build the same kind of Intent and differ only in the URL.
     */
    private fun setupClickListener() {
        binding?.btnTermsAndUsage?.setOnClickListener {
            startActivity(
                Intent(
                    context, WebViewActivity::class.java
                ).putExtra(
                    "url",
                    "https://app.example/terms/"
                )
            )
        }

        binding?.btnPrivacyPolicy?.setOnClickListener {
            startActivity(
                Intent(
                    context, WebViewActivity::class.java
                ).putExtra(
                    "url",
                    "https://app.example/privacy"
                )
            )
        }
    }

    /**
     * Inner so it can reach the enclosing fragment's binding and resources. It works out which row
     * to recolour from the view's tag string, not the view itself. A view whose tag matches
     * neither string is left unchanged.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Gaining focus applies white with SRC_IN, so each icon is drawn as a solid white
            // shape. Any exception from resource lookup is swallowed, leaving the colours as they
            // were.
            if (hasFocus) {
                try {
                    if (v?.tag == "btn_terms_and_usage") {
                        binding?.ivTermsUsage?.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.white, null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.ivTermsUsageLink?.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.white, null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tvTermsUsage?.setTextColor(
                            ResourcesCompat.getColor(resources, R.color.white, null)
                        )
                    } else if (v?.tag == "btn_privacy_policy") {

                        binding?.ivPrivacyPolicy?.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.white, null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.ivPrivacyPolicyLink?.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.white, null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tvPrivacyPolicy?.setTextColor(
                            ResourcesCompat.getColor(resources, R.color.white, null)
                        )
                    }
                } catch (ignored: Exception) { }
            } else {
                // Resolved from the current theme's text_color attribute before the tag check, so
                // both branches restore the same unfocused colour.
                val primary_theme_color = Common.getColorAccordingToTheme(
                    context, R.attr.text_color
                )
                try {
                    if (v?.tag == "btn_terms_and_usage") {
                        binding?.ivTermsUsage?.setColorFilter(primary_theme_color)
                        binding?.ivTermsUsageLink?.setColorFilter(primary_theme_color)
                        binding?.tvTermsUsage?.setTextColor(primary_theme_color)

                    } else if (v?.tag == "btn_privacy_policy") {

                        binding?.ivPrivacyPolicy?.setColorFilter(primary_theme_color)
                        binding?.ivPrivacyPolicyLink?.setColorFilter(primary_theme_color)
                        binding?.tvPrivacyPolicy?.setTextColor(primary_theme_color)
                    }
                } catch (ignored: Exception) { }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentAboutBinding.inflate(layoutInflater, container, false)

        // Each button gets its own listener instance; they share no state beyond the fragment's
        // binding.
        binding?.btnPrivacyPolicy?.setOnFocusChangeListener(OnFocusChangeAccountListener())
        binding?.btnTermsAndUsage?.setOnFocusChangeListener(OnFocusChangeAccountListener())
        setupClickListener()
        return binding?.root
    }

    /**
     * Focuses the privacy policy button. Does nothing if called before onCreateView has set
     * binding.
     */
    fun requestFocusFirstItem() {
        try {
            binding?.btnPrivacyPolicy?.requestFocus()
        } catch (e: Exception) {
        }
    }
}
