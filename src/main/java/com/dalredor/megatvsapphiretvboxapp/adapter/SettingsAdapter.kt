/*
 * Builds the rows of a settings menu from a list of SettingsModel entries and, when a row gains
 * focus, changes which fragments SettingsActivity shows in its second and third containers.
 * onCreateViewHolder inflates a row and ViewHolder keeps references to its views. onBindViewHolder
 * writes the row's name and icon, then attaches an OnFocusChangeAccountListener that carries the
 * row's position. On focus gain, that listener sets the activity title, tints the row white and
 * matches the row's fragmentNames string to pick the fragment for fl_second_container_fragments,
 * usually clearing fl_third_container_fragments with an EmptyFragment as well. On focus loss, the
 * row goes back to the theme's text color, and the fragment switching does its work only when the
 * adapter's Context is a SettingsActivity.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.UpgradeAPKFragment
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.fragment.AboutFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.CustomizeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGSettingsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EmptyFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.GeneralSettingsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ParentalControlFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.PlayerSettingsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SpeedTestFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SwitchThemeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.VPNFragmentSettings
import com.dalredor.megatvsapphiretvboxapp.model.SettingsModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * settingsData has a nullable type, but getItemCount and onBindViewHolder dereference it with !!.
 * A null list therefore throws as soon as RecyclerView asks for the item count. Every entry must
 * also carry a non-null settingsIcons resource.
 */
class SettingsAdapter(
    private val context: Context,
    private val settingsData: ArrayList<SettingsModel>?,
) :
    RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

        /**
         * A new instance is created on every bind, so each row view holds a listener tied to its
         * latest holder and position. The position is used to read both the title and the
         * fragmentNames key from settingsData.
         */
        inner class OnFocusChangeAccountListener(
            private val holder: ViewHolder?,
            var position: Int
        ) : View.OnFocusChangeListener {
            /**
             * On focus gain, all the work runs inside a try with an empty catch. If the Context is
             * not a SettingsActivity, the position is outside settingsData or a commit throws, the
             * handler stops silently, and any steps that already ran stay in effect. The tinting
             * happens before the fragment switch, so the row can show as highlighted even if a
             * later step fails.
             */
            @SuppressLint("ResourceType")
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    try {
                        val settingsActivity = context as SettingsActivity
                        // The title comes from the focused row's settingsName. A null list or a
                        // null entry passes null here.
                        settingsActivity.changeTitleOfFragment(settingsData?.get(position)?.settingsName)

                        // SRC_IN keeps each icon's shape and fills it with white, so both icons
                        // and the label show the selected look.
                        holder?.ivSettings?.setColorFilter(
                            ResourcesCompat.getColor(settingsActivity.resources, R.color.white, null),
                            android.graphics.PorterDuff.Mode.SRC_IN
                        )
                        holder?.ivArrowRight?.setColorFilter(
                            ResourcesCompat.getColor(settingsActivity.resources, R.color.white, null),
                            android.graphics.PorterDuff.Mode.SRC_IN
                        )
                        holder?.tvSettingsName?.setTextColor(
                            ResourcesCompat.getColor(
                                settingsActivity.resources,
                                R.color.white,
                                null
                            )
                        )

                        // Each branch compares fragmentNames with a fixed key, and a null or
                        // unmatched key falls through to the final else. General settings passes
                        // true to setShouldNavigateToRight and leaves the third container
                        // unchanged, which differs from most other branches.
                        if (settingsData?.get(position)?.fragmentNames == "fragment_general_settings") {

                            settingsActivity.setShouldNavigateToRight(true)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = GeneralSettingsFragment()
                            // If the second container already holds this fragment type, the
                            // replace is skipped. This keeps the existing instance and avoids
                            // replaying the fade each time focus returns to the row. In that case
                            // the transaction begun above is dropped without a commit.
                            if (settingsActivity.getSupportFragmentManager()
                                    .findFragmentById(R.id.fl_second_container_fragments) is GeneralSettingsFragment
                            ) return
                            else {
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }


                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_epg") {
                            // The second container is read before any commit here. commit only
                            // schedules its transaction, so the lookup sees the fragment that is
                            // currently shown.
                            var currentFragment = settingsActivity.getSupportFragmentManager()
                                .findFragmentById(R.id.fl_second_container_fragments)
                            settingsActivity.setShouldNavigateToRight(true)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            // The third container is reset to an EmptyFragment on every focus,
                            // even when the second container is left as it is below. For example,
                            // focusing EPG while GeneralSettingsFragment is shown empties the
                            // third container and installs a new EPGSettingsFragment. Focusing EPG
                            // again empties the third container again but keeps the existing
                            // EPGSettingsFragment.
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (currentFragment is EPGSettingsFragment)
                                return
                            else {
                                // This inner transaction and fragment shadow the outer variables
                                // of the same names, and they touch only the second container.
                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = EPGSettingsFragment()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }
                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_parental_control") {
                            var currentFragment = settingsActivity.getSupportFragmentManager()
                                .findFragmentById(R.id.fl_second_container_fragments)
                            // Parental control follows the EPG pattern exactly, except that it
                            // passes false to setShouldNavigateToRight.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (currentFragment is ParentalControlFragment)
                                return
                            else {
                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = ParentalControlFragment()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }
                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_customize") {
                            var currentFragment = settingsActivity.getSupportFragmentManager()
                                .findFragmentById(R.id.fl_second_container_fragments)
                            // Customize follows the same pattern as parental control, also passing
                            // false.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (currentFragment is CustomizeFragment)
                                return
                            else {
                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = CustomizeFragment()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }
                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_player_settings") {

                            // Player settings mirrors the general settings branch: it passes true
                            // and does not touch the third container.
                            settingsActivity.setShouldNavigateToRight(true)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = PlayerSettingsFragment()
                            // The same type check as in general settings: an existing
                            // PlayerSettingsFragment is kept and the begun transaction is not
                            // committed.
                            if (settingsActivity.getSupportFragmentManager()
                                    .findFragmentById(R.id.fl_second_container_fragments) is PlayerSettingsFragment
                            ) return
                            else {
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }

                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_about") {

                            // About and every branch after it pass false, clear the third
                            // container first, and then check the second container for the
                            // matching type. The third-container commit does not affect that
                            // lookup, because it targets a different container.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (settingsActivity.getSupportFragmentManager()
                                    .findFragmentById(R.id.fl_second_container_fragments) is AboutFragment
                            ) return
                            else {
                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = AboutFragment()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }


                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_speed_test") {
                            // The speed test branch uses the same steps as about, only with
                            // SpeedTestFragment.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (settingsActivity.getSupportFragmentManager()
                                    .findFragmentById(R.id.fl_second_container_fragments) is SpeedTestFragment
                            ) return
                            else {
                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = SpeedTestFragment()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }
                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_switch_theme") {
                            // The switch theme branch uses the same steps, only with
                            // SwitchThemeFragment.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (settingsActivity.getSupportFragmentManager()
                                    .findFragmentById(R.id.fl_second_container_fragments) is SwitchThemeFragment
                            ) return
                            else {
                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = SwitchThemeFragment()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }
                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_vpn") {
                            // The VPN branch uses the same steps, only with VPNFragmentSettings.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (settingsActivity.getSupportFragmentManager()
                                    .findFragmentById(R.id.fl_second_container_fragments) is VPNFragmentSettings
                            ) return
                            else {

                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = VPNFragmentSettings()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }

                        } else if (settingsData?.get(position)?.fragmentNames == "fragment_upgrade_apk") {
                            // The upgrade branch uses the same steps, only with
                            // UpgradeAPKFragment.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()

                            if (settingsActivity.getSupportFragmentManager()
                                    .findFragmentById(R.id.fl_second_container_fragments) is UpgradeAPKFragment
                            ) return
                            else {
                                val transaction = settingsActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                val fragment = UpgradeAPKFragment()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                transaction.replace(R.id.fl_second_container_fragments, fragment)
                                    .commit()
                            }

                        } else {
                            // This fallback handles keys with no matching fragment. Both
                            // containers end up with their own EmptyFragment, and no type check is
                            // done, so the fade replays on every focus.
                            settingsActivity.setShouldNavigateToRight(false)
                            val transaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            val fragment = EmptyFragment()

                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_second_container_fragments, fragment)
                                .commit()
                            // A committed transaction cannot be reused, and a fragment can sit in only one container
                            val thirdTransaction = settingsActivity.getSupportFragmentManager()
                                .beginTransaction()
                            thirdTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            thirdTransaction.replace(R.id.fl_third_container_fragments, EmptyFragment())
                                .commit()
                        }

                    } catch (e: Exception) {

                    }

                } else {
                    // Losing focus sets the label and both icons to the color the current theme
                    // gives the text_color attribute, which undoes the white tint. setColorFilter
                    // without a mode uses SRC_ATOP, not the SRC_IN used on focus. The fragments
                    // shown on focus are left in place.
                    val color = Common.getColorAccordingToTheme(context, R.attr.text_color)
                    holder?.tvSettingsName?.setTextColor(color)
                    holder?.ivSettings?.setColorFilter(color)
                    holder?.ivArrowRight?.setColorFilter(color)

                }
            }


    }

    override fun getItemCount(): Int {
        // Because of !!, a null list fails here with a NullPointerException instead of showing no
        // rows. An empty list gives zero rows.
        return settingsData!!.size
    }

    /**
     * The name and icon are read by position, and a null icon throws at the !! below. Each bind
     * assigns a fresh listener, replacing the one left from the holder's previous row. As a
     * result, focus on a recycled view acts for the row it now shows, not the one it showed
     * before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var tvSettingsName = settingsData?.get(position)?.settingsName
        var ivSettings = settingsData?.get(position)?.settingsIcons
        holder.tvSettingsName.text = tvSettingsName
        holder.ivSettings.setImageResource(ivSettings!!)

        // Change the text color on focus
        holder.llContainer.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)


    }

    /**
     * The row is inflated with attachToRoot set to false because RecyclerView attaches it itself.
     * Layout parameters are still resolved against parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.settings_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * The row's views are looked up once per inflated layout, and later binds and focus callbacks
     * reuse them. Each cast throws if settings_adapter gives an id a different view type, or if
     * the id is missing.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivSettings: ImageView
        var ivArrowRight: ImageView
        var tvSettingsName: TextView
        /**
         * This is the view that gets the focus listener. Its focus changes, not those of the icon
         * or the label, trigger the row highlight and the fragment switch.
         */
        var llContainer: ConstraintLayout

        init {
            ivSettings = itemView.findViewById(R.id.iv_settings) as ImageView
            ivArrowRight = itemView.findViewById(R.id.iv_arrow_right) as ImageView
            tvSettingsName = itemView.findViewById(R.id.tv_settings_name) as TextView
            llContainer = itemView.findViewById(R.id.ll_container) as ConstraintLayout

        }
    }
}
