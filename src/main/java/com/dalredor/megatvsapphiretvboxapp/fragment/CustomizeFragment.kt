/*
 * Settings panel with two focusable entries, one for adding or editing categories and one for
 * reordering them. When an entry gains focus its icon and label turn white and the matching detail
 * fragment is swapped into fl_third_container_fragments; losing focus restores a theme color.
 * Clicking the reorder entry first looks up parental-password state for the logged-in username on
 * an IO thread, then either shows a password dialog or opens DragAndDropActivity. The dialog
 * reports back through this fragment's CustomKeyboardCallbackListener methods, and submit leads to
 * the same launch.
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
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.AddEditCategoriesActivity
import com.dalredor.megatvsapphiretvboxapp.activity.DragAndDropActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentCustomizeBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomizeFragment : Fragment(), CustomKeyboardCallbackListener {

    /**
     * Null until onCreateView inflates the layout; every access uses safe calls, so calls made
     * before that do nothing.
     */
    private var binding: FragmentCustomizeBinding? = null
    /**
     * Refilled from shared preferences on each reorder click; the empty default means no stored
     * login.
     */
    var username: String = ""

    /**
     * Requires the host to be SettingsActivity with sharedPrefs set, otherwise the cast or the !!
     * throws. The result is decided in two steps: find a stored password entry for the username,
     * then ask the repository whether parental protection is on for it.
     */
    private fun checkParentalPasswordStatus() {
        var isParentalPasswordEnabled = false

        username = (requireContext() as SettingsActivity).sharedPrefs!!.getString(
            AppConst.LOGIN_PREF_USERNAME,
            ""
        )!!

        // Runs on Main so the dialog or activity start happens on the UI thread; lifecycleScope
        // cancels the work if the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            var matchedUsername = ""

            // withContext suspends until the IO block returns, so isParentalPasswordEnabled is
            // final before it is read below.
            withContext(Dispatchers.IO) {
                try {
                    // If Common.repo is null the list is null and the !! throws; the catch
                    // swallows it, matchedUsername stays empty and the reorder screen opens
                    // without a prompt.
                    val passwordList =
                        Common.repo?.getAllPassword(Common.getUserID(requireContext()))

                    for (password in passwordList!!) {
                        // Only entries stored for this login name count. If several entries
                        // match, the last one with a non-empty password wins.
                        if (password.userDetail == username) {
                            // A null userPassword throws here, ending the scan but keeping any
                            // match already found.
                            if (password.userPassword!!.isNotEmpty()) {
                                matchedUsername = password.userDetail!!
                            }
                        }
                    }
                } catch (_: Exception) {

                }

                // An empty name means no usable entry, so the status lookup is skipped and the
                // flag stays false.
                if (matchedUsername != "" && matchedUsername.isNotEmpty()) {
                    val passwordStatus = Common.repo?.getParentalPasswordStatus(
                        matchedUsername,
                        Common.getUserID(requireContext())
                    )

                    if (passwordStatus?.passwordStatus?.isNotEmpty() == true) {
                        // Only the exact string "true" enables protection; "True" or "1" leave it
                        // off.
                        if (passwordStatus.passwordStatus == "true") {
                            isParentalPasswordEnabled = true
                        }
                    }
                }

            }

            if (isParentalPasswordEnabled) {
                // This fragment is passed as the callback listener, so the dialog's submit reaches
                // onSubmitButtonPressed.
                Common.showPasswordDialog(
                    requireContext(),
                    this@CustomizeFragment,
                    lifecycleScope
                )
            } else {
                launchDragAndDropActivity()
            }
        }
    }

    /**
     * Public so the dialog callback can reach it. Exceptions from startActivity or requireContext,
     * for example when detached, are swallowed.
     */
    fun launchDragAndDropActivity() {
        SmartersLog.e("crash", "called launchDragAndDropActivity() ")

        try {
            startActivity(Intent(requireContext(), DragAndDropActivity::class.java))
        } catch (e: Exception) {
        }
    }



    // region private fun setupClickListeners()
    private fun setupClickListeners() {
        // Add/edit opens directly, with no parental check.
        binding?.containerAddEditCategories?.setOnClickListener {
            startActivity(Intent(activity, AddEditCategoriesActivity::class.java))
        }
        binding?.containerReorderCategories?.setOnClickListener {
            checkParentalPasswordStatus()
        }
    }
    // endregion

    // region private fun setupFocusChangeListener()
    @Suppress("DEPRECATION")
    private fun setupFocusChangeListener() {
        // Each container gets its own listener instance; the listener tells them apart by view
        // tag, not by id.
        binding?.containerAddEditCategories?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerReorderCategories?.onFocusChangeListener = OnFocusChangeAccountListener()
    }
    // endregion

    //region override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentCustomizeBinding.inflate(inflater, container, false)

        setupClickListeners()

        setupFocusChangeListener()

        return binding?.root
    }

    //endregion

    // region inner class OnFocusChangeAccountListener : View.OnFocusChangeListener
    @Suppress("DEPRECATION")
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // Tags must equal the layout's android:tag values; a view with any other tag is
                // ignored.
                when (v?.tag) {
                    "container_add_edit_categories" -> {
                        try {
                            binding?.ivAddEditCategories?.setColorFilter(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                ), PorterDuff.Mode.SRC_IN
                            )
                            binding?.tvAddEditCategories?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                            binding?.tvAddEditCategories?.isSelected = true
                        } catch (e: Exception) {
                        }

                        try {
                            // If the activity is null the safe calls yield null, which is not an
                            // AddEditCategoriesFragment, but the transaction calls then do
                            // nothing.
                            val currentFragment = activity?.supportFragmentManager
                                ?.findFragmentById(R.id.fl_third_container_fragments)

                            // Skipping when the same type is already shown avoids a fade and a
                            // fresh instance each time focus returns.
                            if (currentFragment !is AddEditCategoriesFragment) {
                                val fragment = AddEditCategoriesFragment()

                                activity?.supportFragmentManager?.beginTransaction()
                                    ?.apply {
                                        setCustomAnimations(
                                            R.anim.fade_in,
                                            R.anim.fade_out
                                        )
                                        replace(R.id.fl_third_container_fragments, fragment)
                                        // commit is asynchronous; the replacement shows on a later
                                        // frame.
                                        commit()
                                    }
                            }
                        } catch (e: Exception) {
                        }

                    }

                    "container_reorder_categories" -> {
                        try {
                            binding?.ivReorderCategories?.setColorFilter(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                ), PorterDuff.Mode.SRC_IN
                            )
                            binding?.tvReorderCategories?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                            binding?.tvReorderCategories?.isSelected = true
                        } catch (e: Exception) {
                        }

                        try {
                            val currentFragment = activity?.supportFragmentManager
                                ?.findFragmentById(R.id.fl_third_container_fragments)

                            // Same guard as above: moving focus back to this entry keeps the
                            // existing ReorderCategoriesFragment.
                            if (currentFragment !is ReorderCategoriesFragment) {
                                val fragment = ReorderCategoriesFragment()

                                activity?.supportFragmentManager?.beginTransaction()
                                    ?.apply {
                                        setCustomAnimations(
                                            R.anim.fade_in,
                                            R.anim.fade_out
                                        )
                                        replace(R.id.fl_third_container_fragments, fragment)
                                        commit()
                                    }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            } else {
                // Resolved once per focus loss from the current theme attribute, so unfocused
                // entries follow the theme rather than a fixed color.
                val typedValue = Common.getColorAccordingToTheme(
                    context,
                    R.attr.item_background_color
                )

                when (v?.tag) {
                    "container_add_edit_categories" -> {
                        // The single-argument setColorFilter uses SRC_ATOP, unlike the SRC_IN used
                        // for the focused state.
                        binding?.ivAddEditCategories?.setColorFilter(typedValue)
                        binding?.tvAddEditCategories?.setTextColor(typedValue)
                        binding?.tvAddEditCategories?.isSelected = false
                    }

                    "container_reorder_categories" -> {
                        binding?.ivReorderCategories?.setColorFilter(typedValue)
                        binding?.tvReorderCategories?.setTextColor(typedValue)
                        binding?.tvReorderCategories?.isSelected = false
                    }
                }
            }
        }
    }
    // endregion

    fun requestFocusFirstItem() {
        try {
            // The reorder entry, not add/edit, gets initial focus, and its focus listener loads
            // ReorderCategoriesFragment unless one is already shown.
            binding?.containerReorderCategories?.requestFocus()
        } catch (e: Exception) {
        }
    }

    /**
     * Performs no password check itself and only opens the reorder screen.
     */
    override fun onSubmitButtonPressed() {
        launchDragAndDropActivity()
    }

    /**
     * Cancel does nothing, so the user stays on this panel.
     */
    override fun onCancelButtonPressed() {
    }
}
