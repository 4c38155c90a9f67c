/*
 * Shows a profile panel on the TV dashboard. It inflates the layout, shows the app version and a
 * profile name read from the login preferences, and makes the switch-playlist tile either switch
 * playlists or log out, depending on AppConst.MULTIUSER_ACTIVE. Click listeners open other
 * activities or ask the host DashboardTVActivity to show dialogs. One inner focus listener
 * recolours each tile's icon and label, picking the tile by its view tag. Key handling comes from
 * the caller through the public onKeyDown, which takes the focused view as a parameter; it moves
 * focus between paired tiles, mirrors the moves for right-to-left locales, or closes the panel.
 * binding exists only between onCreateView and onDestroyView, so every view access goes through a
 * safe call.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.res.ResourcesCompat

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.AllAnnouncementsSBPPanelActivity
import com.dalredor.megatvsapphiretvboxapp.activity.CatchUpActivity
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MyAccountActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentProfileBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class ProfileFragment : Fragment() {

    /**
     * Holds the inflated views from onCreateView until onDestroyView; outside that window it is
     * null and every binding?. call silently does nothing.
     */
    var binding: FragmentProfileBinding? = null
    /**
     * Only read in closeProfileFragment, to put focus back on tabSeries; this class never assigns
     * it, so while it stays null that focus request is skipped.
     */
    var mainBinding: ActivityDashboardTvBinding? = null
    /**
     * Filled in onCreateView and read there for the profile name; it stays null if the fragment
     * has no activity at that moment.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        // Mode 0 is Context.MODE_PRIVATE; this must happen before the profile-name lookup further
        // down.
        loginPreferencesSharedPref = activity?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        // Runs after inflation because initialize writes into binding.tvVersion.
        initialize()

        // The same tile serves two roles: with multi-user on it shows the switch-playlist icon and
        // text, otherwise the logout icon and text; the click listener branches on the same flag.
        if (AppConst.MULTIUSER_ACTIVE) {
            binding?.ivSwitchPlaylist?.setImageResource(R.drawable.switch_add_playlist_icon)
            binding?.tvSwitchPlaylist?.text = resources.getString(R.string.switch_playlist)
        } else {
            binding?.ivSwitchPlaylist?.setImageResource(R.drawable.icon_logout)
            binding?.tvSwitchPlaylist?.text = resources.getString(R.string.logoutt)
        }

        // Each tile gets its own listener instance, but the listener chooses what to recolour by
        // the view's tag string, so a tile whose tag has no branch there gets no visual change on
        // focus.
        binding?.clProfileName?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clSettings?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clRefreshContent?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clSwitchPlaylist?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clMultiscreen?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clCatchup?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clTvGuide?.onFocusChangeListener = OnFocusChangeAccountListener()
        // Gives the D-pad a starting point on the profile tile so onKeyDown has a tagged view to
        // navigate from.
        binding?.clProfileName?.requestFocus()

        if (AppConst.MULTIUSER_ACTIVE){
            // With multi-user on, the label shows the stored playlist name; a missing key yields
            // an empty label, not null text.
            binding?.tvProfileName?.text = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "")

        } else {
            // Without multi-user, the stored username is shown instead, again defaulting to empty.
            binding?.tvProfileName?.text = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")

        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Dropping the binding releases the view hierarchy while the fragment instance may
            // live on; later listener or key calls then become no-ops.
            binding = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * Fills the version label from the package's versionName.
     */
    private fun initialize() {
        var pInfo: PackageInfo? = null
        try {
            // If context is null, the safe call stops before the argument is evaluated. Any
            // exception, such as NameNotFoundException, is swallowed and leaves pInfo null.
            pInfo = context?.packageManager?.getPackageInfoCompat(context?.packageName!!, 0)
        } catch (e: Exception) {
        }
        // A null pInfo or versionName becomes an empty string, so the label reads just "v ".
        val version = pInfo?.versionName ?: ""
        binding?.tvVersion?.text = "v $version"
    }

    /**
     * Chooses the getPackageInfo overload by API level: API 33 (TIRAMISU) and up take a
     * PackageInfoFlags object, so the Int flags are widened to Long; older levels take the plain
     * Int overload.
     */
    fun PackageManager.getPackageInfoCompat(
        packageName: String,
        flags: Int = 0
    ): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            getPackageInfo(packageName, flags)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here, after onCreateView has set binding, so the binding?. calls
        // find their views.
        setOnClickListener()
    }

    /**
     * Asks the dashboard host to hide this panel and moves focus to the series tab. It returns
     * true in every case, so the key event counts as consumed even when the host is not a
     * DashboardTVActivity and nothing happens.
     */
    private fun closeProfileFragment(): Boolean {
        if (context is DashboardTVActivity) {
            (context as DashboardTVActivity).hideProfileFragment()
            mainBinding?.tabSeries?.requestFocus()
        }

        return true
    }

    private fun setOnClickListener() {
        binding?.clAnnouncements?.setOnClickListener {
            try {
                startActivity(Intent(activity, AllAnnouncementsSBPPanelActivity::class.java))
            } catch (ignored: Exception) { }
        }

        // Multi-user mode starts MultiUserActivity and finishes the host activity, so the
        // dashboard is not left on the back stack. Otherwise the host shows its logout dialog.
        // Exceptions from either path are swallowed.
        binding?.clSwitchPlaylist?.setOnClickListener {
            try {
                if (AppConst.MULTIUSER_ACTIVE) {
                    startActivity(Intent(activity, MultiUserActivity::class.java))
                    activity?.finish()
                } else {
                    if (context is DashboardTVActivity)
                        (context as DashboardTVActivity).showUserLogoutDialog()
                }

            } catch (ignored: Exception) { }
        }

        // Unlike the announcements and switch-playlist handlers, this start is not wrapped in
        // try/catch.
        binding?.clSettings?.setOnClickListener {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }

        binding?.clRefreshContent?.setOnClickListener {
            if (context is DashboardTVActivity)
                (context as DashboardTVActivity).showRefreshAllContentDialog()
        }

        binding?.clProfileName?.setOnClickListener {
            startActivity(Intent(activity, MyAccountActivity::class.java))
        }

        // Multiscreen, catch-up and TV guide only open when the app type is not M3U; under M3U a
        // click on these tiles does nothing. Multiscreen also passes CHANNEL_NUM = 0.
        binding?.clMultiscreen?.setOnClickListener {
            if (Common.getCurrentAPPType(requireContext()) != AppConst.TYPE_M3U) {
                startActivity(Intent(activity, MultiScreenIJKActivity::class.java)
                    .putExtra("CHANNEL_NUM", 0))
            }
        }

        binding?.clCatchup?.setOnClickListener {
            if (Common.getCurrentAPPType(requireContext()) != AppConst.TYPE_M3U) {
                startActivity(Intent(activity, CatchUpActivity::class.java))
            }
        }

        binding?.clTvGuide?.setOnClickListener {

            if (Common.getCurrentAPPType(requireContext()) != AppConst.TYPE_M3U) {
                startActivity(Intent(activity, TVGuideActivity::class.java))
            }
        }
    }

    /**
     * Inner class so it can reach binding and resources. On gaining focus, the tile's label turns
     * white and its icon gets a white SRC_IN filter; the label is marked selected, except for the
     * profile name, which has only a label. On losing focus, both take the theme's text_color
     * attribute and selection is cleared. Tags without a branch here, such as cl_refresh_content,
     * are ignored.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // tag is Any?, so == compares it to the String literal with equals; the null check
                // before it adds nothing to that comparison.
                if (v.tag != null && v.tag == "cl_profile_name") {
                    binding?.tvProfileName?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                } else if (v.tag != null && v.tag == "cl_settings") {
                    binding?.ivSettings?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvSettings?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvSettings?.isSelected = true
                } else if (v.tag != null && v.tag == "cl_my_account") {
                    binding?.ivMyAccount?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvMyAccount?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvMyAccount?.isSelected = true
                } else if (v.tag != null && v.tag == "cl_switch_playlist") {
                    binding?.ivSwitchPlaylist?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvSwitchPlaylist?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvSwitchPlaylist?.isSelected = true
                } else if (v.tag != null && v.tag == "cl_multiscreen") {
                    binding?.ivMultiscreen?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvMultiscreen?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvMultiscreen?.isSelected = true
                } else if (v.tag != null && v.tag == "cl_catchup") {
                    binding?.ivCatchup?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvCatchup?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvCatchup?.isSelected = true
                } else if (v.tag != null && v.tag == "cl_tv_guide") {
                    binding?.ivGuide?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvGuide?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvGuide?.isSelected = true
                }
            } else {
                // The losing-focus path needs a context to resolve the theme colour; without one
                // the tile keeps its focused colours.
                if (v.tag != null && v.tag == "cl_profile_name") {
                    if (context != null) {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        binding?.tvProfileName?.setTextColor(colorAccordingToTheme)
                    }
                } else if (v.tag != null && v.tag == "cl_settings") {
                    if (context != null) {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        binding?.tvSettings?.setTextColor(colorAccordingToTheme)
                        // The one-argument setColorFilter uses its default blend mode, not the
                        // SRC_IN used when focus was gained.
                        binding?.ivSettings?.setColorFilter(colorAccordingToTheme)
                        binding?.tvSettings?.isSelected = false
                    }
                } else if (v.tag != null && v.tag == "cl_my_account") {
                    if (context != null) {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        binding?.tvMyAccount?.setTextColor(colorAccordingToTheme)
                        binding?.ivMyAccount?.setColorFilter(colorAccordingToTheme)
                        binding?.tvMyAccount?.isSelected = false
                    }
                } else if (v.tag != null && v.tag == "cl_switch_playlist") {
                    if (context != null) {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        binding?.tvSwitchPlaylist?.setTextColor(colorAccordingToTheme)
                        binding?.ivSwitchPlaylist?.setColorFilter(colorAccordingToTheme)
                        binding?.tvSwitchPlaylist?.isSelected = false
                    }
                } else if (v.tag != null && v.tag == "cl_multiscreen") {
                    if (context != null) {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        binding?.tvMultiscreen?.setTextColor(colorAccordingToTheme)
                        binding?.ivMultiscreen?.setColorFilter(colorAccordingToTheme)
                        binding?.tvMultiscreen?.isSelected = false
                    }
                } else if (v.tag != null && v.tag == "cl_catchup") {
                    if (context != null) {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        binding?.tvCatchup?.setTextColor(colorAccordingToTheme)
                        binding?.ivCatchup?.setColorFilter(colorAccordingToTheme)
                        binding?.tvCatchup?.isSelected = false
                    }
                } else if (v.tag != null && v.tag == "cl_tv_guide") {
                    if (context != null) {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        binding?.tvGuide?.setTextColor(colorAccordingToTheme)
                        binding?.ivGuide?.setColorFilter(colorAccordingToTheme)
                        binding?.tvGuide?.isSelected = false
                    }
                }
            }
        }
    }

    /**
     * Returns true when the key is consumed and false so the caller can handle it. Tiles come in
     * pairs: settings|refresh content, switch playlist|multiscreen, catch-up|TV guide. Left to
     * right, pressing LEFT on a left tile closes the panel, RIGHT moves to its partner, and from a
     * right tile LEFT moves back while RIGHT is consumed with no move. Example: focus on
     * cl_settings, RIGHT goes to clRefreshContent and returns true. In an RTL locale, the same
     * RIGHT closes the panel instead.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?, currentFocus: View?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The safe cast avoids a crash when the host is a different activity; BACK is
                // still consumed in that case.
                val activity = context as? DashboardTVActivity
                activity?.backPressed()
                return true
            }

            // If the focus is null, untagged or has an unlisted tag, this branch has no return and
            // execution falls through to return false.
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (currentFocus != null && currentFocus.tag != null) {
                    // The profile tile has no partner: LEFT closes the panel in LTR, and in RTL
                    // the key is swallowed so focus stays put.
                    if (currentFocus.tag == "cl_profile_name") {
                        if (Common.isSelectedLocaleRTL(context)) {
                            return true
                        }
                        return closeProfileFragment()
                    } else if (currentFocus.tag == "cl_settings") {
                        // In RTL, LEFT from settings moves to its partner, because the pair is
                        // laid out mirrored.
                        if (Common.isSelectedLocaleRTL(context)) {
                            binding?.clRefreshContent?.requestFocus()
                            return true
                        }
                        return closeProfileFragment()
                    } else if (currentFocus.tag == "cl_refresh_content") {
                        // In RTL, LEFT from a right-hand tile is swallowed, since that edge faces
                        // away from the dashboard.
                        if (Common.isSelectedLocaleRTL(context)) {
                            return true
                        }
                        binding?.clSettings?.requestFocus()
                        return true
                    } else if (currentFocus.tag == "cl_switch_playlist") {
                        if (Common.isSelectedLocaleRTL(context)) {
                            binding?.clMultiscreen?.requestFocus()
                            return true
                        }
                        return closeProfileFragment()
                    } else if (currentFocus.tag == "cl_multiscreen") {
                        if (Common.isSelectedLocaleRTL(context)) {
                            return true
                        }
                        binding?.clSwitchPlaylist?.requestFocus()
                        return true
                    } else if (currentFocus.tag == "cl_catchup") {
                        if (Common.isSelectedLocaleRTL(context)) {
                            binding?.clTvGuide?.requestFocus()
                            return true
                        }
                        return closeProfileFragment()
                    } else if (currentFocus.tag == "cl_tv_guide") {
                        if (Common.isSelectedLocaleRTL(context)) {
                            return true
                        }
                        binding?.clCatchup?.requestFocus()
                        return true
                    } else if (currentFocus.tag == "cl_announcements") {
                        if (Common.isSelectedLocaleRTL(context)) {
                            return true
                        }
                        return closeProfileFragment()
                    }
                }
            }

            // Mirrors the LEFT branch: closing happens here only in RTL, and partner moves happen
            // only in LTR.
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (currentFocus != null && currentFocus.tag != null) {
                    if (currentFocus.tag == "cl_profile_name") {
                        if (Common.isSelectedLocaleRTL(context)){
                            return closeProfileFragment()
                        }
                        return true
                    } else if (currentFocus.tag == "cl_settings") {
                        if (Common.isSelectedLocaleRTL(context)) {
                            return closeProfileFragment()
                        }
                        binding?.clRefreshContent?.requestFocus()
                        return true
                    } else if (currentFocus.tag == "cl_refresh_content") {
                        // In RTL this moves back to settings. Both directions return true, so
                        // RIGHT never leaves the panel from this tile.
                        if (Common.isSelectedLocaleRTL(context)) {
                            binding?.clSettings?.requestFocus()
                        }
                        return true
                    } else if (currentFocus.tag == "cl_switch_playlist") {
                        if (Common.isSelectedLocaleRTL(context)){
                            return closeProfileFragment()
                        }
                        binding?.clMultiscreen?.requestFocus()
                        return true
                    } else if (currentFocus.tag == "cl_multiscreen") {
                        if (Common.isSelectedLocaleRTL(context)){
                            binding?.clSwitchPlaylist?.requestFocus()
                        }
                        return true
                    } else if (currentFocus.tag == "cl_catchup") {
                        if (Common.isSelectedLocaleRTL(context)){
                            return closeProfileFragment()
                        }
                        binding?.clTvGuide?.requestFocus()
                        return true
                    } else if (currentFocus.tag == "cl_tv_guide") {
                        if (Common.isSelectedLocaleRTL(context)){
                            binding?.clCatchup?.requestFocus()
                        }
                        return true
                    } else if (currentFocus.tag == "container_announcement" || currentFocus.tag == "cl_announcements") {
                        if (Common.isSelectedLocaleRTL(context)){
                            return closeProfileFragment()
                        }
                        return true
                    }
                }
            }
        }
        // Any key other than BACK, LEFT or RIGHT, and any unmatched focus, is left to the caller.
        return false
    }
}
