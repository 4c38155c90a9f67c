/*
 * Shows settings rows in a RecyclerView from a list of SettingsSubOptionsModel entries, and makes
 * each row drive a detail pane when it gains focus. Binding fills each row's text and icon and
 * attaches a focus listener. On focus, the listener tints the row white and asks the hosting
 * SettingsActivity to retitle its third pane. It then swaps the fragment in
 * fl_third_container_fragments based on the row's fragmentNames key. On focus loss, the row goes
 * back to the theme colour resolved once in init.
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.fragment.AllowPushNotificationsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AppStoragePreferencesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AutoClearCacheFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AutoPlayNextEpisodeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AutoUpdateContentFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.CollapsibleSidebarMenuFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EmptyFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LanguageFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SortingFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.StreamFormatFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SubtitleFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.UserAgentFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.WatchingHistoryFragment
import com.dalredor.megatvsapphiretvboxapp.model.SettingsSubOptionsModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.util.ArrayList

/**
 * The context must be a SettingsActivity for focus to change the pane, and itemsList must be
 * non-null before the RecyclerView asks for the item count.
 */
class GeneralSettingsAdapter(
    private val context: Context,
    private val itemsList: ArrayList<SettingsSubOptionsModel>?
) : RecyclerView.Adapter<GeneralSettingsAdapter.ViewHolder>() {
    /**
     * Colour resolved from the theme attribute text_color, shared by every holder to restore
     * unfocused rows.
     */
    var colorAccordingToTheme = 0

    init {
        // Resolved once here, so unfocused rows keep the value that applied when the adapter was
        // built.
        colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
    }

    /**
     * The non-null assertion means a null list throws here as soon as the RecyclerView measures
     * the adapter.
     */
    override fun getItemCount(): Int {
        return itemsList!!.size
    }

    /**
     * All steps run inside one try, so a failure at any step skips the remaining steps for that
     * row without reporting it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.tvSettingsTitle?.setText(itemsList?.get(position)?.settingsName)
            holder.tvSettingsSubTitle?.setText(itemsList?.get(position)?.settingsExtraInfo)
            // A null settingsIcons throws at the assertion, and the catch then leaves this row
            // without the focus listener below.
            if (holder.ivSettings != null) holder.ivSettings
                ?.setImageResource(itemsList?.get(position)?.settingsIcons!!)
            // A new listener is installed on every bind, so a recycled holder always reports the
            // position it was most recently bound to.
            if (holder.llContainer != null) holder.llContainer
                ?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
        } catch (ignored: Exception) {
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.settings_adapter_sub_items, parent, false)
        )
    }

    /**
     * Captures the holder and adapter position at bind time, so every focus change acts on that
     * row's model entry.
     */
    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        var position: Int
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // If the context is not a SettingsActivity, the cast throws and the catch
                    // below makes focus gain do nothing.
                    val activity = context as SettingsActivity
                    activity.updateThirdFragmentTitle(itemsList?.get(position)?.settingsName)

                    // adding colour to icons
                    val ivWhiteColor = ResourcesCompat.getColor(
                        activity.resources,
                        R.color.white,
                        null
                    )
                    // SRC_IN keeps the icon's alpha shape but replaces its colours with white.
                    holder?.ivSettings?.setColorFilter(ivWhiteColor, PorterDuff.Mode.SRC_IN)
                    holder?.ivArrowRight?.setColorFilter(ivWhiteColor, PorterDuff.Mode.SRC_IN)
                    holder?.tvSettingsTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            activity.resources,
                            R.color.white,
                            null
                        )
                    )
                    // Marking the title selected lets a TextView run a marquee if the layout
                    // enables one; focus loss clears it.
                    holder?.tvSettingsTitle?.isSelected = true
                    holder?.tvSettingsSubTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            activity.resources,
                            R.color.white,
                            null
                        )
                    )
                    // Each known key first checks what the container already holds and replaces it
                    // only with a different type. For example, focusing the "fragment_sort" row
                    // twice commits a new SortingFragment only the first time, because the second
                    // time findFragmentById already returns a SortingFragment.
                    when (itemsList?.get(position)?.fragmentNames) {
                        "fragment_allow_push_notifications" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is AllowPushNotificationsFragment) {
                                replaceCustomFragment(AllowPushNotificationsFragment())
                            }
                        }

                        "fragment_stream_format" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is StreamFormatFragment) {
                                replaceCustomFragment(StreamFormatFragment())
                            }
                        }

                        "fragment_active_subtitle" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is SubtitleFragment) {
                                replaceCustomFragment(SubtitleFragment())
                            }
                        }

                        "fragment_sort" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is SortingFragment) {
                                replaceCustomFragment(SortingFragment())
                            }
                        }

                        "fragment_autoplay_next_episode" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is AutoPlayNextEpisodeFragment) {
                                replaceCustomFragment(AutoPlayNextEpisodeFragment())
                            }
                        }

                        "fragment_auto_update_content" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is AutoUpdateContentFragment) {
                                replaceCustomFragment(AutoUpdateContentFragment())
                            }
                        }

                        "fragment_collapsible_sidebar_menu" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is CollapsibleSidebarMenuFragment) {
                                replaceCustomFragment(CollapsibleSidebarMenuFragment())
                            }
                        }

                        "fragment_auto_clear_cache" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is AutoClearCacheFragment) {
                                replaceCustomFragment(AutoClearCacheFragment())
                            }
                        }

                        "fragment_watching_history" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is WatchingHistoryFragment) {
                                replaceCustomFragment(WatchingHistoryFragment())
                            }
                        }

                        "fragment_app_storage_preferences" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is AppStoragePreferencesFragment) {
                                replaceCustomFragment(AppStoragePreferencesFragment())
                            }
                        }

                        "fragment_user_agent" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is UserAgentFragment) {
                                replaceCustomFragment(UserAgentFragment())
                            }
                        }

                        "fragment_language" -> {
                            if (activity.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is LanguageFragment) {
                                replaceCustomFragment(LanguageFragment())
                            }
                        }

                        else -> {
                            // An unknown or null key always commits a new EmptyFragment, even when
                            // one is already shown.
                            replaceCustomFragment(EmptyFragment())
                        }
                    }
                } catch (ignored: Exception) {
                }
            } else {
                // Focus loss restores the theme colour to both texts and both icons. The
                // single-argument setColorFilter uses its default mode rather than SRC_IN.
                holder?.tvSettingsTitle?.setTextColor(colorAccordingToTheme)
                holder?.tvSettingsTitle?.isSelected = false
                holder?.tvSettingsSubTitle?.setTextColor(colorAccordingToTheme)
                holder?.ivSettings?.setColorFilter(colorAccordingToTheme)
                holder?.ivArrowRight?.setColorFilter(colorAccordingToTheme)
            }
        }

        /**
         * Does nothing unless the context is a SettingsActivity. commit() only schedules the
         * transaction, so the swap happens after the focus callback returns.
         */
        private fun replaceCustomFragment(fragment: Fragment) {
            if (context is SettingsActivity) {
                val transaction =
                    (context as SettingsActivity).supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                // replace removes whatever fragment currently occupies the third container before
                // adding the new one, with fade animations on both.
                transaction.replace(R.id.fl_third_container_fragments, fragment).commit()
            }
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so that binding and focus
     * handling can reuse them.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivSettings: ImageView? = itemView.findViewById(R.id.iv_settings)

        /**
         * Unlike the other lookups, the explicit cast means a layout missing iv_arrow_right throws
         * during holder creation instead of yielding null.
         */
        var ivArrowRight: ImageView? = itemView.findViewById<View>(R.id.iv_arrow_right) as ImageView
        var tvSettingsTitle: TextView? = itemView.findViewById(R.id.tv_settings_title)

        var tvSettingsSubTitle: TextView? = itemView.findViewById(R.id.tv_settings_subtitle)

        /**
         * The row container whose focus changes trigger the highlight and the fragment swap.
         */
        var llContainer: ConstraintLayout? = itemView.findViewById(R.id.ll_container)
    }
}
