/*
 * Shows an app update screen that starts in the "up to date" state, with its left button labelled
 * as a check-update action. Pressing that button shows a progress loader and asks
 * APKDownloadPresenter to check the server version. The presenter answers through the
 * OnAPKDownloadListener callbacks: alreadyInstalled redraws the up-to-date state and shows a
 * toast, while startDownloading compares the cached server version with the installed one. Whether
 * tvUpdate is visible is the state shared by every method: it decides what tvLater does, which
 * button takes focus and which screen number SettingsActivity receives.
 */
package com.dalredor.megatvsapphiretvboxapp

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentUpgradeApkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnAPKDownloadListener
import com.dalredor.megatvsapphiretvboxapp.presenter.APKDownloadPresenter
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class UpgradeAPKFragment : Fragment(), OnAPKDownloadListener {

    private var context: Context? = null
    private var binding: FragmentUpgradeApkBinding? = null
    private var downloadPresenter: APKDownloadPresenter? = null
    /**
     * Theme primary colour, resolved once in initialize; used as the text colour of a button that
     * loses focus.
     */
    private var colorAccordingToTheme = 0


    /**
     * Reads the version data cached by Common rather than anything passed in. An appversion that
     * does not parse as an integer becomes null and falls through to the up-to-date state. The
     * check is strictly greater-than: server "42" against installed 41 shows the update, but 42
     * against 42 does not.
     */
    private fun afterCheckUpdateResponseFromAPI() {
        val appVersionCode = Common.getApkVersionData(activity)?.appversion?.toIntOrNull()
        if (appVersionCode != null && appVersionCode > Common.getAppVersionCode(requireContext()).versionCode) {
            binding?.tvTitle?.text = context?.getString(R.string.update_available)
            val text = getString(
                R.string.a_new_version_of_the_app_is_available_would_you_like_to_update_now,
                Common.getApkVersionData(activity)?.apkversionname
            )
            binding?.tvMessage?.text = text
            binding?.tvLater?.text = context?.getString(R.string.later)
            binding?.tvUpdate?.text = context?.getString(R.string.update)
            binding?.tvUpdate?.visibility = View.VISIBLE
            binding?.tvUpdate?.requestFocus()
        } else
            appAlreadyUpToDate(false)

    }

    private fun initialize() {
        // Needs context already assigned, which is why onCreateView stores it before calling this.
        colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.colorPrimary)
        // True keeps the first render quiet, with no toast and no focus request.
        appAlreadyUpToDate(true)
        binding?.tvLater?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.tvUpdate?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.tvUpdate?.setOnClickListener {
            if (activity is BaseActivity)
                (activity as BaseActivity).checkAppUpdate()
        }

        // tvLater has two roles. While tvUpdate is visible it means "later" and leaves the screen
        // through SettingsActivity. Otherwise it is the check-update button, and each press builds
        // a new presenter whose answer comes back through the listener methods below.
        binding?.tvLater?.setOnClickListener {
            if (binding?.tvUpdate?.visibility == View.VISIBLE) {
                if (context is SettingsActivity) {
                    (context as SettingsActivity).backPressed()
                }
            } else {
                Common.showProgressLoader(
                    context!!,
                    getString(R.string.please_wait_while_checking_app_update)
                )
                downloadPresenter =
                    APKDownloadPresenter(
                        context,
                        this
                    )
                downloadPresenter!!.checkApkVersion()
            }
        }
    }

    /**
     * Called with false from the callbacks, so the user sees a toast and focus moves to tvLater.
     * The message is up_to_date, then the installed versionName, then a space and up_to_date2.
     */
    private fun appAlreadyUpToDate(isFirstTime: Boolean) {
        binding?.tvTitle?.text = context?.getString(R.string.no_update)
        var msg = context?.getString(R.string.up_to_date)
        msg += ("${Common.getAppVersionCode(requireContext()).versionName}") + " ${
            context?.getString(
                R.string.up_to_date2
            )
        }"
        binding?.tvMessage?.text = msg
        binding?.tvLater?.text = getString(R.string.check_update)
        // Hiding tvUpdate also switches tvLater back to its check-update role.
        binding?.tvUpdate?.visibility = View.GONE

        if (!isFirstTime) {
            binding?.tvLater?.requestFocus()
            Common.showLongToast(
                context,
                getString(R.string.you_re_using_the_latest_version_of_the_app)
            )
        }
    }

    /**
     * Focuses the update button when an update is on offer; otherwise focuses tvLater.
     */
    fun requestFocusFirstItem() {
        try {
            if (binding?.tvUpdate?.visibility == View.VISIBLE) {
                binding?.tvUpdate?.requestFocus()
            } else {
                binding?.tvLater?.requestFocus()
            }
        } catch (ignored: Exception) {
        }
    }

    override fun alreadyInstalled() {
        Common.dismissProgressLoader()
        appAlreadyUpToDate(false)
    }

    /**
     * The link is not used here; the decision is taken again from the cached version data in
     * afterCheckUpdateResponseFromAPI.
     */
    override fun startDownloading(appDownloadLink: String?) {
        Common.dismissProgressLoader()
        afterCheckUpdateResponseFromAPI()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentUpgradeApkBinding.inflate(inflater, container, false)
        context = (requireContext())
        initialize()
        return binding?.root
    }

    override fun onStop() {
        super.onStop()
        // Removes a loader that is still showing if the screen stops while a check is running.
        Common.dismissProgressLoader()
    }

    /**
     * Fades tvLater to fully transparent over 300 ms. Only alpha changes, so the view stays
     * focusable and clickable.
     */
    fun hideBackNavigation() {
        ObjectAnimator.ofFloat(binding?.tvLater, "alpha", 1f, 0f).apply {
            duration = 300
        }.start()
    }


    /**
     * Tells the buttons apart by their tag strings. A focused button gets white text and an
     * unfocused one gets the theme colour. Focusing tvUpdate reports screen 1; focusing tvLater
     * reports 3 when an update is shown and 1 otherwise.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (v != null && v.tag == "tv_update") {
                        if (context is SettingsActivity) {
                            (context as SettingsActivity).setScreenNumber(1)
                        }
                        binding?.tvUpdate?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (v != null && v.tag == "tv_later") {
                        if (binding?.tvUpdate?.visibility == View.VISIBLE) {
                            if (context is SettingsActivity)
                                (context as SettingsActivity).setScreenNumber(3)
                        } else if (context is SettingsActivity)
                            (context as SettingsActivity).setScreenNumber(1)

                        binding?.tvLater?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    }
                } catch (ignored: Exception) {
                }

            } else {
                try {
                    if (v != null && v.tag == "tv_update") {
                        binding?.tvUpdate?.setTextColor(colorAccordingToTheme)
                    } else if (v != null && v.tag == "tv_later") {
                        binding?.tvLater?.setTextColor(colorAccordingToTheme)
                    }
                } catch (ignored: Exception) {
                }

            }
        }
    }
}
