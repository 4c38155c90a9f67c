package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class MasterSearchFragment  : Fragment() {

    var binding: FragmentMasterSearchBinding? = null
    private var loginSharedPreferences: SharedPreferences? = null
    private lateinit var handlerSearch: Handler
    var contextt: Context? = null
    lateinit var currentAppType: String
    private lateinit var currentlySelectedTab: String
    private var interruptSearch = false
    var screenNumber = -1
        private set




    private val constraintSetHeadertitles = ConstraintSet()
    private val constraintSetSearchedResults = ConstraintSet()
    private var fadeIn: Animation? = null
    var unad: String? = null
        private set
    var ukd: String? = null
        private set



    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
        // API 33 added the PackageInfoFlags overload, which takes the flags widened to a Long.
        // Older versions only have the Int overload.
        return if (Build.VERSION.SDK_INT >= 33) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            getPackageInfo(packageName, flags)
        }
    }





    /**
     * Each field is set and shown only when its value is non-empty. An empty value leaves that
     * view's earlier text and visibility as they were.
     */
    fun loadDescriptionInSideBox(
        name: String,
        desc: String,
        startTimeString: String,
        stopTimeString: String,
        epgPercentage: Int
    ) {
        if (name.isNotEmpty()) {
            binding?.tvProgramNameRightSide?.visibility = View.VISIBLE
            binding?.tvProgramNameRightSide?.text = name
        }

        if (startTimeString.isNotEmpty()) {
            binding?.tvProgramStartDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStartDateRight?.text = startTimeString
        }


        if (stopTimeString.isNotEmpty()) {
            binding?.tvProgramStopDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStopDateRight?.text = stopTimeString
        }

        if (desc.isNotEmpty()) {
            binding?.tvDescription?.visibility = View.VISIBLE
            binding?.tvDescription?.text = desc


        }

        // A zero percentage resets the bar to 0 and hides it. Any other value is shown as given.
        if (epgPercentage != 0) {
            binding?.pbRecentWatch?.setProgress(epgPercentage)
            binding?.pbRecentWatch?.visibility = View.VISIBLE
        }else{
            binding?.pbRecentWatch?.setProgress(0)

            binding?.pbRecentWatch?.visibility = View.GONE

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (ex: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMasterSearchBinding.inflate(inflater, container, false)
        try {
            // onAttach normally sets contextt already. This covers the case where it did not.
            if (contextt == null && context != null) {
                contextt = context
            }
        } catch (ex: Exception) {
        }
        // Holds the constraints of layout2 as inflated, next to those of fragment_master_search_2.
        constraintSetHeadertitles.clone(binding?.layout2)
        constraintSetSearchedResults.load(activity, R.layout.fragment_master_search_2)
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        // In RTL, left from the search field stays on the field. In LTR, left goes to the search
        // orb, while right and down stay on the field and left from the orb stays on the orb.
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.etSearch?.nextFocusLeftId = binding!!.etSearch.id
        } else {
            binding?.etSearch?.nextFocusLeftId = binding!!.searchOrb.id
            binding?.etSearch?.nextFocusRightId = binding!!.etSearch.id
            binding?.searchOrb?.nextFocusLeftId = binding!!.searchOrb.id
            binding?.etSearch?.nextFocusDownId = binding!!.etSearch.id
        }
        loginSharedPreferences = if (contextt != null) contextt?.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            0
        ) else null
        // Falls back to TYPE_API when no app type is returned.
        currentAppType = Common.getCurrentAPPType(contextt!!) ?: AppConst.TYPE_API
        binding?.searchOrb?.nextFocusUpId = R.id.tab_search
        setLiveRecyclerviewInitialProperties()
        setMoviesRecyclerviewInitialProperties()
        setSeriesRecyclerviewInitialProperties()
        setProgramChannelsRecyclerviewInitialProperties()
        setProgramsRecyclerViewInitialProperties()
        // One listener instance serves the orb, the search field and all four tabs.
        val onFocusChangeListener: View.OnFocusChangeListener = OnFocusChangeAccountListener()
        binding?.searchOrb?.onFocusChangeListener = onFocusChangeListener
        binding?.etSearch?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbLive?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbMovies?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbSeries?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbPrograms?.onFocusChangeListener = onFocusChangeListener
        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
                try {
                    currentlySelectedTab = ""
                    // A null charSequence makes the !! throw, which the catch turns into a plain
                    // return. Text that is empty or only whitespace clears the results and
                    // schedules no search.
                    if (charSequence?.trim()?.length!! <= 0) {
                        interruptSearch = true
                        clearMasterSearchResults(true)
                        return
                    }
                } catch (ex: java.lang.Exception) {
                    return
                }
                // Failures here are swallowed so that typing never throws out of the watcher.
                try {
                    showShimmer()
                    hideAllRecycleviews()
                    binding?.containerTabs?.visibility = View.GONE
                    // Cancels the running job and drops any pending delayed search, so only the
                    // latest text is searched.
                    cancelJobIfRunningAlready()
                    handlerSearch.removeCallbacksAndMessages(null)
                } catch (ex: java.lang.Exception) {
                }
                // Debounce: search only after typing pauses for 500 ms
                try {
                    handlerSearch.postDelayed(
                        { getSearchRecordsFromDB(charSequence.toString()) },
                        500
                    )
                } catch (ex: java.lang.Exception) {
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        setupClickListeners()
        initVerificationParams()
        return binding?.root
    }

}
