/*
 * Lets the user pick how many recently watched live channels to keep, from the fixed choices 5,
 * 10, 20, 30, 40 and 50. onCreateView reads the stored limit from the hosting SettingsActivity's
 * preferences and shows a check icon beside the matching row. A click on a row moves the check,
 * saves the new number, then passes it to the activity as a string. A per-row focus listener tints
 * the row's icon and label white while it has focus and back to the theme text colour when it
 * loses it. The activity can fade the back arrow and move focus into the list through the public
 * methods.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentChannelsHistoryLimitBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class ChannelsHistoryLimitFragment : Fragment() {
    /**
     * Nullable view binding; every access below uses safe calls, so calls made while it is null do
     * nothing.
     */
    var binding: FragmentChannelsHistoryLimitBinding? = null
    /**
     * Limit loaded once in onCreateView; the row click handlers save new choices to preferences
     * but do not assign this field.
     */
    private var recentlyWatchedLimitLive = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentChannelsHistoryLimitBinding.inflate(inflater, container, false)

        // The hard cast requires the host to be SettingsActivity, otherwise this throws
        // ClassCastException; the !! throws if sharedPrefs is null. When the key is missing,
        // AppConst.recentlyWatchedLimitLive is the fallback.
        recentlyWatchedLimitLive = (context as SettingsActivity).sharedPrefs?.getInt(AppConst.LOGIN_PREF_RECENTLY_WATCHED_LIMIT_LIVE, AppConst.recentlyWatchedLimitLive)!!

        // Any exception while marking the current choice is swallowed so the screen still builds;
        // a stored value outside the six choices leaves the icons as the layout defines them.
        try {
            selectEpisodeTime()
        } catch (e: Exception) {
        }

        // Listeners are attached after the check icon has been placed, so the initial state is
        // never written to preferences.
        setupClickListener()

        // Each listener picks which icon and label to tint from the tag of the focused view, so
        // every container's tag in the layout must be exactly "container_5" through
        // "container_50".
        binding?.container5?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container5!!)
        binding?.container10?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container10!!)
        binding?.container20?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container20!!)
        binding?.container30?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container30!!)
        binding?.container40?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container40!!)
        binding?.container50?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container50!!)

        return binding?.root
    }

    /**
     * Fades the back arrow from fully opaque to transparent over 300 ms; the animation always
     * starts at alpha 1, whatever the current alpha.
     */
    fun hideBackNavigation() {
        val iconInvisibleAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        iconInvisibleAnimator.setDuration(300L)
        iconInvisibleAnimator.start()
    }

    /**
     * Reverse of hideBackNavigation: alpha goes from 0 to 1 over 300 ms, starting at 0 even if the
     * arrow is already showing.
     */
    fun showBackNavigation() {
        val iconVisibleAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        iconVisibleAnimator.setDuration(300L)
        iconVisibleAnimator.start()
    }


    /**
     * Shows the back arrow, then gives focus to the row of the limit loaded at creation. For
     * example, 30 focuses container30, while an unlisted value such as 15 falls through to
     * container5, so the list always receives focus.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (recentlyWatchedLimitLive == 5) {
                binding?.container5?.requestFocus()
            } else if (recentlyWatchedLimitLive == 10) {
                binding?.container10?.requestFocus()
            } else if (recentlyWatchedLimitLive == 20) {
                binding?.container20?.requestFocus()
            } else if (recentlyWatchedLimitLive == 30) {
                binding?.container30?.requestFocus()
            } else if (recentlyWatchedLimitLive == 40) {
                binding?.container40?.requestFocus()
            } else if (recentlyWatchedLimitLive == 50) {
                binding?.container50?.requestFocus()
            } else {
                binding?.container5?.requestFocus()
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Each of these six methods shows one row's check icon and hides the other five. INVISIBLE
     * keeps the icons' space, so rows do not shift when the selection changes.
     */
    fun selectEpisodeTime5() {
        binding?.iv5?.visibility = View.VISIBLE
        binding?.iv10?.visibility = View.INVISIBLE
        binding?.iv20?.visibility = View.INVISIBLE
        binding?.iv30?.visibility = View.INVISIBLE
        binding?.iv40?.visibility = View.INVISIBLE
        binding?.iv50?.visibility = View.INVISIBLE
    }

    fun selectEpisodeTime10() {
        binding?.iv5?.visibility = View.INVISIBLE
        binding?.iv10?.visibility = View.VISIBLE
        binding?.iv20?.visibility = View.INVISIBLE
        binding?.iv30?.visibility = View.INVISIBLE
        binding?.iv40?.visibility = View.INVISIBLE
        binding?.iv50?.visibility = View.INVISIBLE
    }

    fun selectEpisodeTime20() {
        binding?.iv5?.visibility = View.INVISIBLE
        binding?.iv10?.visibility = View.INVISIBLE
        binding?.iv20?.visibility = View.VISIBLE
        binding?.iv30?.visibility = View.INVISIBLE
        binding?.iv40?.visibility = View.INVISIBLE
        binding?.iv50?.visibility = View.INVISIBLE
    }

    fun selectEpisodeTime30() {
        binding?.iv5?.visibility = View.INVISIBLE
        binding?.iv10?.visibility = View.INVISIBLE
        binding?.iv20?.visibility = View.INVISIBLE
        binding?.iv30?.visibility = View.VISIBLE
        binding?.iv40?.visibility = View.INVISIBLE
        binding?.iv50?.visibility = View.INVISIBLE
    }

    fun selectEpisodeTime40() {
        binding?.iv5?.visibility = View.INVISIBLE
        binding?.iv10?.visibility = View.INVISIBLE
        binding?.iv20?.visibility = View.INVISIBLE
        binding?.iv30?.visibility = View.INVISIBLE
        binding?.iv40?.visibility = View.VISIBLE
        binding?.iv50?.visibility = View.INVISIBLE
    }

    fun selectEpisodeTime50() {
        binding?.iv5?.visibility = View.INVISIBLE
        binding?.iv10?.visibility = View.INVISIBLE
        binding?.iv20?.visibility = View.INVISIBLE
        binding?.iv30?.visibility = View.INVISIBLE
        binding?.iv40?.visibility = View.INVISIBLE
        binding?.iv50?.visibility = View.VISIBLE
    }


    /**
     * Hides all six check icons; the click handlers call this first and then reveal only the
     * clicked row's icon.
     */
    fun unselectAllEpisodeTime() {
        binding?.iv5?.visibility = View.INVISIBLE
        binding?.iv10?.visibility = View.INVISIBLE
        binding?.iv20?.visibility = View.INVISIBLE
        binding?.iv30?.visibility = View.INVISIBLE
        binding?.iv40?.visibility = View.INVISIBLE
        binding?.iv50?.visibility = View.INVISIBLE
    }


    /**
     * Maps the stored limit to the matching selectEpisodeTimeN call. Unlike requestFocusFirstItem
     * it has no fallback branch, so an unmatched value changes no icon.
     */
    private fun selectEpisodeTime() {
        if (recentlyWatchedLimitLive == 5) {
            selectEpisodeTime5()
        } else if (recentlyWatchedLimitLive == 10) {
            selectEpisodeTime10()
        } else if (recentlyWatchedLimitLive == 20) {
            selectEpisodeTime20()
        } else if (recentlyWatchedLimitLive == 30) {
            selectEpisodeTime30()
        } else if (recentlyWatchedLimitLive == 40) {
            selectEpisodeTime40()
        } else if (recentlyWatchedLimitLive == 50) {
            selectEpisodeTime50()
        }
    }

    /**
     * Saves the chosen number under the same key onCreateView reads. apply() updates the in-memory
     * preferences at once and writes to disk in the background. If sharedPrefs is null the chain
     * yields null and the trailing !! throws.
     */
    private fun updateChannelHistoryPrefs(selectedtime: Int) {
        (context as SettingsActivity).sharedPrefs?.edit()?.putInt(
            AppConst.LOGIN_PREF_RECENTLY_WATCHED_LIMIT_LIVE,
            selectedtime
        )?.apply()!!
    }

    /**
     * All six handlers follow one order: clear the checks, show the clicked row's check, save the
     * number, then notify the activity. Because the preference is updated in memory before
     * updateChannelsHistoryLimitSettings runs, the activity sees the new value if it reads
     * preferences there.
     */
    fun setupClickListener() {
        // Example: clicking the 5 row leaves only iv5 visible, stores 5 and passes "5" to the
        // activity.
        binding?.container5?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv5?.visibility = View.VISIBLE
            updateChannelHistoryPrefs(5)
            (context as? SettingsActivity)?.updateChannelsHistoryLimitSettings("5")
        }
        binding?.container10?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv10?.visibility = View.VISIBLE
            updateChannelHistoryPrefs(10)
            (context as? SettingsActivity)?.updateChannelsHistoryLimitSettings("10")
        }
        binding?.container20?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv20?.visibility = View.VISIBLE
            updateChannelHistoryPrefs(20)
            (context as? SettingsActivity)?.updateChannelsHistoryLimitSettings("20")
        }
        binding?.container30?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv30?.visibility = View.VISIBLE
            updateChannelHistoryPrefs(30)
            (context as? SettingsActivity)?.updateChannelsHistoryLimitSettings("30")
        }
        binding?.container40?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv40?.visibility = View.VISIBLE
            updateChannelHistoryPrefs(40)
            (context as? SettingsActivity)?.updateChannelsHistoryLimitSettings("40")
        }
        binding?.container50?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv50?.visibility = View.VISIBLE
            updateChannelHistoryPrefs(50)
            (context as? SettingsActivity)?.updateChannelsHistoryLimitSettings("50")
        }
    }

    /**
     * Inner class so it can reach the fragment's binding, resources and context when focus
     * changes.
     */
    inner class OnFocusChangeAccountListener(view: View) :
        View.OnFocusChangeListener {
        /**
         * Holds the view given at construction; onFocusChange takes its row from the tag of its
         * setupView argument.
         */
        private val view: View

        init {
            this.view = view
        }

        override fun onFocusChange(setupView: View?, hasFocus: Boolean) {
            // Gaining focus tints the row white; losing it restores the theme colour. The two
            // branches share the same tag dispatch, and an unknown tag changes nothing.
            if (hasFocus) {
                try {
                    // Tag comparison uses Kotlin ==, which is equals, so a String tag with the
                    // same text matches; a null or non-String tag matches no branch.
                    if (setupView?.tag == "container_5") {
                        // SRC_IN keeps the icon's shape from its alpha and replaces every visible
                        // pixel with white.
                        binding?.iv5?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv5?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (setupView?.tag == "container_10") {
                        binding?.iv10?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv10?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (setupView?.tag == "container_20") {
                        binding?.iv20?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv20?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (setupView?.tag == "container_30") {
                        binding?.iv30?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv30?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (setupView?.tag == "container_40") {
                        binding?.iv40?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv40?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (setupView?.tag == "container_50") {
                        binding?.iv50?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv50?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    }

                } catch (e: Exception) {
                }

            } else {
                // Resolved once before the tag dispatch, from the R.attr.text_color theme
                // attribute through the shared Common helper.
                val selectedcolor = Common.getColorAccordingToTheme(
                    context, R.attr.text_color
                )
                // Errors while restoring colours are swallowed, the same as in the focus-gained
                // branch, so focus changes never crash the screen.
                try {
                    if (setupView?.tag == "container_5") {
                        // The single-argument ImageView.setColorFilter uses SRC_ATOP, unlike the
                        // explicit SRC_IN used when the row gains focus.
                        binding?.iv5?.setColorFilter(selectedcolor)
                        binding?.tv5?.setTextColor(selectedcolor)
                    } else if (setupView?.tag == "container_10") {
                        binding?.iv10?.setColorFilter(selectedcolor)
                        binding?.tv10?.setTextColor(selectedcolor)
                    } else if (setupView?.tag == "container_20") {
                        binding?.iv20?.setColorFilter(selectedcolor)
                        binding?.tv20?.setTextColor(selectedcolor)
                    } else if (setupView?.tag == "container_30") {
                        binding?.iv30?.setColorFilter(selectedcolor)
                        binding?.tv30?.setTextColor(selectedcolor)
                    } else if (setupView?.tag == "container_40") {
                        binding?.iv40?.setColorFilter(selectedcolor)
                        binding?.tv40?.setTextColor(selectedcolor)
                    } else if (setupView?.tag == "container_50") {
                        binding?.iv50?.setColorFilter(selectedcolor)
                        binding?.tv50?.setTextColor(selectedcolor)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
