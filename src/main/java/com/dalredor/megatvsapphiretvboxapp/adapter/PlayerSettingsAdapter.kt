/*
 * Shows a list of player settings as focusable rows and, as the user moves focus through them,
 * drives the third pane of SettingsActivity. onCreateViewHolder inflates a row, and
 * onBindViewHolder fills in its title, subtitle and icon and gives its container a focus listener
 * that captures the holder and position. When a row gains focus, the listener updates the third
 * pane's title, tints the row white and puts the fragment named by the item's fragmentNames into
 * fl_third_container_fragments. When the row loses focus, the theme's text_color comes back. The
 * focus logic casts context to SettingsActivity, so the adapter expects to be created with that
 * activity.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.fragment.BufferSizeLimitFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EmptyFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.FragmentOpenGL
import com.dalredor.megatvsapphiretvboxapp.fragment.FragmentOpenSL
import com.dalredor.megatvsapphiretvboxapp.fragment.PlayerDecoderFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ShowNetworkSpeedInPlayerFragment
import com.dalredor.megatvsapphiretvboxapp.model.SettingsSubOptionsModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList

/**
 * A null itemsList is accepted and gives an empty list. context is used for theme colors, and is
 * cast to SettingsActivity only when a row gains focus.
 */
class PlayerSettingsAdapter(
    private val context: Context,
    private val itemsList: ArrayList<SettingsSubOptionsModel>?
) :
    RecyclerView.Adapter<PlayerSettingsAdapter.ViewHolder>() {
    /**
     * Reports 0 rows when itemsList is null, so nothing is bound.
     */
    override fun getItemCount(): Int {
        return itemsList?.size ?: 0
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The steps run in order, and an exception stops the rest. For example, if settingsIcons
        // is null, !! throws after the title and subtitle are set, so the row gets no icon and no
        // focus listener.
        try {
            holder.tvSettingsTitle?.text = itemsList?.get(position)?.settingsName
            holder.tvSettingsSubTitle?.text = itemsList?.get(position)?.settingsExtraInfo
            holder.ivSettings?.setImageResource(itemsList?.get(position)?.settingsIcons!!)
            // The listener goes on the row container, not the whole item view. A view holds one
            // focus listener, so each rebind replaces it with one for the new position.
            holder.llContainer?.setOnFocusChangeListener(
                OnFocusChangeAccountListener(
                    holder,
                    position
                )
            )
        } catch (e: Exception) {
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.settings_adapter_sub_items, parent, false)
        return ViewHolder(view)
    }


    /**
     * Views are looked up once, when the row is inflated. Any view not found by one of the generic
     * lookups stays null, and the ?. calls elsewhere then skip it.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivSettings: ImageView? = itemView.findViewById(R.id.iv_settings)
        /**
         * Unlike the other lookups, this explicit cast throws during inflation if iv_arrow_right
         * is missing or is not an ImageView.
         */
        var ivArrowRight: ImageView? = itemView.findViewById<View>(R.id.iv_arrow_right) as ImageView
        var tvSettingsTitle: TextView? =
            itemView.findViewById(R.id.tv_settings_title)
        var tvSettingsSubTitle: TextView? =
            itemView.findViewById(R.id.tv_settings_subtitle)
        var llContainer: ConstraintLayout? =
            itemView.findViewById(R.id.ll_container)
    }

    /**
     * position is the index from the bind that created this listener. It is read again at focus
     * time to get the item's name and fragment key.
     */
    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        var position: Int,
    ) : View.OnFocusChangeListener {


        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {

            // Everything in the focused branch sits inside the try, so a failed SettingsActivity
            // cast means no tinting and no fragment change.
            if (hasFocus) {
                try {
                    val settingsActivity = context as SettingsActivity
                    // Updates the third pane's title to the focused item's name before its content
                    // is swapped.
                    settingsActivity.updateThirdFragmentTitle(itemsList?.get(position)?.settingsName)
                    holder?.ivSettings?.setColorFilter(
                        ResourcesCompat.getColor(
                            settingsActivity.resources,
                            R.color.white, null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    // SRC_IN keeps the icon's alpha shape and fills it with white, so both icons
                    // show as solid white while focused.
                    holder?.ivArrowRight?.setColorFilter(
                        ResourcesCompat.getColor(
                            settingsActivity.resources,
                            R.color.white, null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    holder?.tvSettingsTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            settingsActivity.resources,
                            R.color.white, null
                        )
                    )
                    // The title stays selected only while focused; the unfocused branch clears it.
                    holder?.tvSettingsTitle?.isSelected = true
                    holder?.tvSettingsSubTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            settingsActivity.resources,
                            R.color.white, null
                        )
                    )
                    // The fragment shown depends on exact matches of fragmentNames. In each known
                    // case the current fragment in the container is checked first, so moving focus
                    // back to a row whose page is already shown does not recreate it or replay the
                    // fade.
                    if (itemsList?.get(position)?.fragmentNames == "fragment_network_speed") {
                        // Only replace if this fragment isn't already shown
                        val fragment =
                            settingsActivity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)
                        // Example: focusing the network speed row twice in a row. The second time,
                        // findFragmentById returns the ShowNetworkSpeedInPlayerFragment already
                        // there, so no transaction is started.
                        if (fragment !is ShowNetworkSpeedInPlayerFragment) {
                            val secondFragment =
                                ShowNetworkSpeedInPlayerFragment()
                            val transaction: FragmentTransaction =
                                settingsActivity.supportFragmentManager.beginTransaction()
                            // Custom animations apply only to operations added after them, so this
                            // has to come before replace.
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, secondFragment)
                                .commit()
                        }
                    } else if (itemsList?.get(position)?.fragmentNames == "fragment_player_decoder") {
                        // Only replace if this fragment isn't already shown
                        val fragment =
                            settingsActivity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)
                        if (fragment !is PlayerDecoderFragment) {
                            val secondFragment = PlayerDecoderFragment()
                            val transaction: FragmentTransaction =
                                settingsActivity.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, secondFragment)
                                .commit()
                        }
                    } else if (itemsList?.get(position)?.fragmentNames == "fragment_buffer_size_limit") {
                        // Only replace if this fragment isn't already shown
                        val fragment =
                            settingsActivity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)
                        if (fragment !is BufferSizeLimitFragment) {
                            val secondFragment = BufferSizeLimitFragment()
                            val transaction: FragmentTransaction =
                                settingsActivity.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, secondFragment)
                                .commit()
                        }
                    } else if (itemsList?.get(position)?.fragmentNames == "fragment_opensl") {
                        // Only replace if this fragment isn't already shown
                        val fragment =
                            settingsActivity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)
                        if (fragment !is FragmentOpenSL) {
                            val secondFragment = FragmentOpenSL()
                            val transaction: FragmentTransaction =
                                settingsActivity.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, secondFragment)
                                .commit()
                        }
                    } else if (itemsList?.get(position)?.fragmentNames == "fragment_opengl") {
                        // Only replace if this fragment isn't already shown
                        val fragment =
                            settingsActivity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)
                        if (fragment !is FragmentOpenGL) {
                            val secondFragment = FragmentOpenGL()
                            val transaction: FragmentTransaction =
                                settingsActivity.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, secondFragment)
                                .commit()
                        }
                    } else {
                        // A null or unmatched fragmentNames always commits a new EmptyFragment,
                        // with no check for one already shown, so the fade plays on every such
                        // focus change.
                        val secondFragment = EmptyFragment()
                        val transaction: FragmentTransaction =
                            settingsActivity.supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        transaction.replace(R.id.fl_third_container_fragments, secondFragment)
                            .commit()
                    }
                } catch (e: Exception) {
                }
            } else {
                // The unfocused branch uses context directly and has no try, so it does not need
                // the SettingsActivity cast. Colors come from the text_color theme attribute
                // through Common.
                holder?.tvSettingsTitle?.setTextColor(
                    Common.getColorAccordingToTheme(
                        context,
                        R.attr.text_color
                    )
                )
                holder?.tvSettingsSubTitle?.setTextColor(
                    Common.getColorAccordingToTheme(
                        context,
                        R.attr.text_color
                    )
                )
                holder?.tvSettingsTitle?.isSelected = false
                // The one-argument ImageView.setColorFilter uses SRC_ATOP, not the SRC_IN used
                // when focused.
                holder?.ivSettings?.setColorFilter(
                    Common.getColorAccordingToTheme(
                        context,
                        R.attr.text_color
                    )
                )
                holder?.ivArrowRight?.setColorFilter(
                    Common.getColorAccordingToTheme(
                        context,
                        R.attr.text_color
                    )
                )

            }
        }
    }
}
