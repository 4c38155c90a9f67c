/*
 * Settings fragment that shows a fixed list of language names in a DpadRecyclerView and selects
 * the one saved in the host activity's shared preferences. onCreateView inflates the binding and
 * reads the saved language before it builds the list and adapter. The host later calls
 * requestFocusFirstItem to move focus into the list. hideBackNavigation and showBackNavigation
 * fade the back icon. positionToSelect is shared between the adapter setup and the focus request.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.LanguageAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLanguageBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.util.ArrayList

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class LanguageFragment : Fragment() {

    /**
     * Null until onCreateView inflates it.
     */
    private var binding: FragmentLanguageBinding? = null
    private val languageList = ArrayList<String>()
    private var languageAdapter: LanguageAdapter? = null
    /**
     * Saved language name, matched against languageList by exact string equality.
     */
    private var selectedLanguage = ""
    /**
     * Index of selectedLanguage in languageList. It stays 0, the first row, when no entry matches.
     */
    private var positionToSelect = 0

    /**
     * Fades the back icon from fully opaque to transparent over 300 ms.
     */
    fun hideBackNavigation() {
        val animation: ObjectAnimator =
            ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        animation.duration = 300L
        animation.start()
    }

    /**
     * Reverse of hideBackNavigation, also run at the start of requestFocusFirstItem.
     */
    fun showBackNavigation() {
        val animation: ObjectAnimator =
            ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        animation.duration = 300L
        animation.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentLanguageBinding.inflate(inflater, container, false)
        // Requires the host to be SettingsActivity. The saved name falls back to the default
        // language, or to an empty string when sharedPrefs is null, which matches no entry and
        // leaves positionToSelect at 0.
        selectedLanguage = (context as SettingsActivity).sharedPrefs?.getString(
            AppConst.LOGIN_PREF_SELECTED_LANGUAGE,
            AppConst.DEFAULT_LANGUAGE
        ) ?: ""
        // Must run after selectedLanguage is read, because the adapter receives the matching index
        // when it is built.
        setLanguagesAdapter()
        return binding?.root
    }

    /**
     * Repeats the index lookup, focuses the list, then selects that row. Any error is ignored.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            // With selectedLanguage "Turkish" the loop stops at index 3.
            for ((index, language) in languageList.withIndex()) {
                if (language == selectedLanguage) {
                    positionToSelect = index
                    break
                }
            }
            binding?.rvLanguage?.requestFocus()
            binding?.rvLanguage?.setSelectedPosition(positionToSelect)
        } catch (exception: Exception) {
            // do nothing on error
        }
    }

    private fun setLanguagesAdapter() {
        // languageList lives as long as the fragment, so clearing it first keeps a recreated view
        // from doubling the entries.
        languageList.clear()
        languageList.add("English")
        languageList.add("Polish")
        languageList.add("Portuguese")
        languageList.add("Turkish")
        languageList.add("Croatian")
        languageList.add("Spanish")
        languageList.add("Arabic")
        languageList.add("French")
        languageList.add("German")
        languageList.add("Italian")
        languageList.add("Romanian")
        languageList.add("Hungary")
        languageList.add("Albanian")
        languageList.add("Korean")
        languageList.add("Hebrew")
        languageList.add("Ukrainian")
        languageList.add("Malay")
        languageList.add("Dutch")
        languageList.add("Indonesian")
        languageList.add("Swedish")

        for ((index, language) in languageList.withIndex()) {
            if (language == selectedLanguage) {
                positionToSelect = index
                break
            }
        }

        languageAdapter = LanguageAdapter(
            requireContext(),
            languageList,
            positionToSelect
        )

        // Requests extra layout space before the start equal to half the list's current width, for
        // example 400 for an 800-wide list, and none after the end.
        binding?.rvLanguage?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                val width = binding?.rvLanguage?.width
                return width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        // Converts 0, so the alignment offset is 0 at any screen density.
        val spacing = Common.convertPixeltoDp(0, requireContext())
        // Places the selected item at the middle (fraction 0.5) of the parent, measured from the
        // min edge.
        val config = ParentAlignment(
            ParentAlignment.Edge.MIN,
            spacing,
            0.5f,
            true,
            false
        )
        binding?.rvLanguage?.setParentAlignment(config, true)

        // Same linear interpolator and fixed 200 duration as the continue-watching scroll
        // behaviours, declared inline here.
        val linearInterpolator = LinearInterpolator()
        binding?.rvLanguage?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return linearInterpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 200
            }
        })

        binding?.rvLanguage?.setHasFixedSize(true)
        // Focus cannot leave the list through either end.
        binding?.rvLanguage?.setFocusOutAllowed(false, false)
        binding?.rvLanguage?.adapter = languageAdapter
        binding?.rvLanguage?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {

            }

        })
    }
}
