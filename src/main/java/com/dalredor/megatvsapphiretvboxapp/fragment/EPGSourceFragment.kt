/*
 * Shows the EPG sources saved in a shared repo as a D-pad list and lets the user add, edit,
 * delete, set as default and refresh them through dialogs that are inner classes. Each dialog
 * writes to the repo and then calls setEPGSourcesAdapter. That method reloads the list off the
 * main thread and, when passed true, calls installEPG for the active source. installEPG parses the
 * guide in a coroutine in GlobalScope and records its progress as import-status rows. State is
 * shared through Common and AppConst: repo, globalScopeJob, sourceRefEPG and the
 * XML_Process_running flag. The edit dialog also fills fragment fields that its save handler reads
 * back.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.EPGSourcesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentEPGSourcesBinding
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst.XML_Process_running
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.Common.convertPixeltoDp
import com.dalredor.megatvsapphiretvboxapp.utils.Common.getColorAccordingToTheme
import com.dalredor.megatvsapphiretvboxapp.utils.Common.getCurrentAPPType
import com.dalredor.megatvsapphiretvboxapp.utils.Common.getNightMode
import com.dalredor.megatvsapphiretvboxapp.utils.Common.getSmartersEPGStatus
import com.dalredor.megatvsapphiretvboxapp.utils.Common.getUrlEPG
import com.dalredor.megatvsapphiretvboxapp.utils.Common.getUserID
import com.dalredor.megatvsapphiretvboxapp.utils.Common.globalScopeJob
import com.dalredor.megatvsapphiretvboxapp.utils.Common.initLiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL
import com.dalredor.megatvsapphiretvboxapp.utils.Common.repo
import com.dalredor.megatvsapphiretvboxapp.utils.Common.showToast
import com.dalredor.megatvsapphiretvboxapp.utils.Common.sourceRefEPG
import com.dalredor.megatvsapphiretvboxapp.utils.XMLHelper
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.net.URI
import java.net.URLEncoder
import java.util.ArrayList
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy


/**
 * Inner dialogs and listeners reach the binding, the repo helpers and the fields below through
 * this instance, so they are declared inner.
 */
class EPGSourceFragment : Fragment() {

    /**
     * Set in onCreateView and read only through safe calls, so view code running without a layout
     * does nothing instead of throwing.
     */
    private var binding: FragmentEPGSourcesBinding? = null

    /**
     * Holds the open edit dialog so the delete confirmation can close it, or hide its shadow, once
     * the user answers.
     */
    private var dialogEditEPGSource: CustomClassEditEPGSource? = null

    private var adapterEPGSources: EPGSourcesAdapter? = null
    /**
     * Starts as true and is replaced in onCreateView; the toggle row's blur styling chooses white
     * or black icons from it.
     */
    private var isNightMode: Boolean = true
    private var isSmartersEPGEnabled: Boolean = false
    /**
     * The fields from sourceType to alreadyDefault are written in
     * CustomClassEditEPGSource.onCreate and read by its save and delete handlers. They describe
     * whichever source was opened for editing last.
     */
    private var sourceType: String? = null
    private var sourceRef: Int = 0
    /**
     * Trimmed URL the source had when the edit dialog opened; save compares it with the field to
     * tell whether the URL changed.
     */
    private var beforeEPGURL: String? = null
    /**
     * True when the source being edited was the default; save and delete use it to hand the
     * default back to the panel source.
     */
    private var alreadyDefault: Boolean = false
    /**
     * The three colours are resolved from theme attributes when the edit dialog is created and
     * then tint the default switch.
     */
    private var trackUnSelectedColor: Int = 0
    private var trackSelectedColor: Int = 0
    private var thumbColor: Int = 0
    /**
     * Context captured in onAttach; several paths cast it to SettingsActivity to reach shared
     * prefs and the dialog shadow.
     */
    private var attachedContext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            attachedContext = context
        } catch (e: Exception) {

        }
    }

    /**
     * Builds the view in a set order: D-pad neighbours, the toggle row's label and icon, list
     * configuration, focus listeners, the first list load, and click listeners.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentEPGSourcesBinding.inflate(inflater, container, false)

        try {
            if (attachedContext == null) {
                if (context != null) {
                    attachedContext = attachedContext
                }
            }
        } catch (e: Exception) {

        }

        // Sets D-pad neighbours by layout direction. In RTL, right from the add button goes to
        // refresh. Otherwise left from add goes to refresh and right from refresh goes to add, and
        // pressing outward keeps focus on add.
        if (Common.isSelectedLocaleRTL(context)) {
            binding?.btnAddEpgSource?.nextFocusRightId = R.id.btn_refresh_epg_source
            binding?.btnAddEpgSource?.nextFocusLeftId = R.id.btn_add_epg_source
            binding?.btnRefreshEpgSource?.nextFocusLeftId = R.id.btn_add_epg_source
        } else {
            binding?.btnAddEpgSource?.nextFocusRightId = R.id.btn_add_epg_source
            binding?.btnAddEpgSource?.nextFocusLeftId = R.id.btn_refresh_epg_source
            binding?.btnRefreshEpgSource?.nextFocusRightId = R.id.btn_add_epg_source
        }

        // The toggle status is read before the night mode check because the label and icon below
        // depend on both values.
        try {
            isSmartersEPGEnabled = getSmartersEPGStatus(attachedContext)
        } catch (_: Exception) {

        }
        try {
            isNightMode = getNightMode(attachedContext)

            // Four combinations: white icons in night mode and black ones in day mode, checked
            // when enabled. The label offers the opposite action, so an enabled toggle shows the
            // disable text.
            if (isNightMode) {
                if (isSmartersEPGEnabled) {
                    binding?.tvSmartersEpg?.text = getString(R.string.disable_smarters_epg)
                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_checked_white)
                } else {
                    binding?.tvSmartersEpg?.text = getString(R.string.enable_smarters_epg)
                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                }
            } else {
                if (isSmartersEPGEnabled) {
                    binding?.tvSmartersEpg?.text = getString(R.string.disable_smarters_epg)
                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_checked_black)
                } else {
                    binding?.tvSmartersEpg?.text = getString(R.string.enable_smarters_epg)
                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                }
            }
        } catch (_: java.lang.Exception) {

        }

        // The list is configured before any adapter is attached. Passing false loads the sources
        // without starting an import.
        setEPGSourcesRecyclerview()
        setupFocusChangeListener()
        setEPGSourcesAdapter(false)
        setupClickListeners()
        return binding?.root
    }



    /**
     * For every login type except M3U, makes sure the user has a panel EPG source. When the repo
     * reports none (0), it adds one as default ("1"), named after the playlist. Its URL is the
     * base EPG URL plus xmltv.php with the username and password URL-encoded, so a username "a b"
     * becomes "a+b". Any exception, such as a host that is not SettingsActivity or missing prefs,
     * is swallowed and nothing is added.
     */
    private fun checkIfEPGSourceExists() {
        try {
            val currentAPPTYPE = getCurrentAPPType(requireContext())

            if (!currentAPPTYPE.equals(com.dalredor.megatvsapphiretvboxapp.utils.AppConst.TYPE_M3U)) {
                val playlistName =
                    (attachedContext as SettingsActivity).sharedPrefs?.getString(
                        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.LOGIN_PREF_PLAYLIST_NAME,
                        ""
                    )
                val username =
                    (attachedContext as SettingsActivity).sharedPrefs?.getString(
                        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.LOGIN_PREF_USERNAME,
                        ""
                    )!!
                val password =
                    (attachedContext as SettingsActivity).sharedPrefs?.getString(
                        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.LOGIN_PREF_PASSWORD,
                        ""
                    )!!
                val userId = getUserID(requireContext())

                // The !! throws when repo is null, and the catch below then ends the method
                // without adding a source.
                val isExist = repo?.getPanelEPGSource(userId)!!
                if (isExist == 0) {
                    val epgURL =
                        getUrlEPG(attachedContext)!! + "xmltv.php?username=" +
                                "${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}"
                    repo?.addEPGSource(
                        playlistName,
                        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.EPG_SOURCE_TYPE_PANEL,
                        epgURL,
                        "1"
                    )
                }

            }


        } catch (e: Exception) {
        }
    }


    /**
     * Fades the back arrow in, then focuses the list when its adapter has at least one item, and
     * the refresh button otherwise.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        if (binding?.rvEpgSources?.adapter != null && binding?.rvEpgSources?.adapter?.itemCount != null && binding?.rvEpgSources?.adapter?.itemCount!! > 0) {
            binding?.rvEpgSources?.requestFocus()
        } else
            binding?.btnRefreshEpgSource?.requestFocus()
    }

    fun setFocusOnRefreshEpgSourceButton() {
        binding?.btnRefreshEpgSource?.requestFocus()
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus in the
     * activity.
     */
    private fun hideKeyboard() {
        val inputMethodManager =
            attachedContext?.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            (requireActivity().currentFocus?.windowToken), 0
        )
    }

    /**
     * Restarts the guide import for one source id. It marks the id PROCESSING, cancels any running
     * import job, and launches a new job on IO that it stores in globalScopeJob. At most one job
     * started here is active at a time. The job records DOWNLOADED, NOT_DOWNLOADED or FAILED and
     * then calls finishInstallEpg on the main thread.
     */
    private fun installEPG(sourceRef: String) {
        if (XML_Process_running)
            XML_Process_running = false
        repo?.updateImportStatus(
            "epg",
            com.dalredor.megatvsapphiretvboxapp.utils.AppConst.PROCESSING_STATUS,
            sourceRef
        )
        // Cancelling the earlier job makes it fall into its CancellationException branch, which
        // marks that job's source FAILED.
        try {
            if (globalScopeJob != null) {
                if (globalScopeJob?.isActive!!)
                    globalScopeJob?.cancel()
            }
        } catch (e: Exception) {
        }

        try {
            // GlobalScope lets the import outlive this fragment. Because of that, the catches
            // inside the job also handle calls that need an attached fragment.
            globalScopeJob = GlobalScope.launch(Dispatchers.IO) {

                try {
                    // Sets up the live stream DB handler with the application context, then
                    // publishes the id being imported in sourceRefEPG.
                    initLiveStreamDBHandler(attachedContext?.applicationContext)
                    sourceRefEPG = sourceRef
                } catch (_: Exception) {

                }

                try {
                    // Skips all work when the job was cancelled before it reached this point.
                    if (isActive) {

                        // The id "0" means no active source, so no stored rows are cleared in that
                        // case.
                        if (sourceRef != "0") {
                            repo?.makeEmptyEPGWithSourceRef(sourceRef)
                        }

                        val xmlHelper = XMLHelper()
                        // requireContext throws when the fragment is already detached, and the
                        // generic catch below then records FAILED.
                        xmlHelper.get(requireContext())
                        val commonModels = xmlHelper.getPostsList()
                        var isSuccess: Boolean

                        // Success has two routes. The parser returned programmes, or it returned
                        // none but the repo already holds a non-zero count for this source. In the
                        // second case DOWNLOADED is written at once.
                        if (!commonModels.isNullOrEmpty() && commonModels?.size!! > 0) {
                            isSuccess = true
                        } else {
                            // Nothing parsed: the import counts as done only if EPG rows already exist
                            try {
                                val epgInserted = repo?.getEPGCountWithSourceRef(sourceRef)
                                if (epgInserted != 0) {
                                    repo?.updateImportStatus(
                                        "epg",
                                        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.DOWNLOADED_STATUS,
                                        sourceRef
                                    )
                                    isSuccess = true
                                } else {
                                    isSuccess = false
                                }
                            } catch (ignored: Exception) {
                                isSuccess = false
                            }
                        }

                        // Handle success
                        if (isSuccess) {
                            XML_Process_running = false

                            // Only a freshly parsed list is inserted. The list is cleared after
                            // insertion and the status becomes DOWNLOADED; if the insert throws,
                            // the status becomes NOT_DOWNLOADED instead.
                            if (!commonModels.isNullOrEmpty() && commonModels?.size!! > 0) {
                                // Insert into DB
                                try {
                                    repo?.addEPGTesting2(commonModels)
                                    commonModels.clear()
                                    repo?.updateImportStatus(
                                        "epg",
                                        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.DOWNLOADED_STATUS,
                                        sourceRef
                                    )
                                } catch (_: Exception) {
                                    try {
                                        repo?.updateImportStatus(
                                            "epg",
                                            com.dalredor.megatvsapphiretvboxapp.utils.AppConst.NOT_DOWNLOADED_STATUS,
                                            sourceRef
                                        )
                                    } catch (_: Exception) {

                                    }
                                }
                            }
                        } else {
                            try {
                                repo?.updateImportStatus(
                                    "epg",
                                    com.dalredor.megatvsapphiretvboxapp.utils.AppConst.FAILED_STATUS,
                                    sourceRef
                                )
                            } catch (ignored: Exception) {

                            }
                        }
                    }

                } catch (_: CancellationException) {
                    try {
                        repo?.updateImportStatus(
                            "epg",
                            com.dalredor.megatvsapphiretvboxapp.utils.AppConst.FAILED_STATUS,
                            sourceRef
                        )
                    } catch (_: Exception) {

                    }
                } catch (e: Exception) {
                    try {
                        repo?.updateImportStatus(
                            "epg",
                            com.dalredor.megatvsapphiretvboxapp.utils.AppConst.FAILED_STATUS,
                            sourceRef
                        )
                    } catch (_: Exception) {

                    }

                }
                // In a cancelled coroutine withContext throws CancellationException, so
                // finishInstallEpg runs only for a job that is still active.
                withContext(Dispatchers.Main) {
                    finishInstallEpg()
                }
            }
        } catch (_: Exception) {
            try {
                repo?.updateImportStatus(
                    "epg",
                    com.dalredor.megatvsapphiretvboxapp.utils.AppConst.FAILED_STATUS,
                    sourceRef
                )
            } catch (_: Exception) {

            }

        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends more than 15% above the root's
     * bottom. With a root of 1080 px and a frame bottom at 700, the difference is 380, which is
     * more than 162, so the result is true. A bottom at 1080 gives 0 and false.
     */
    private fun isKeyboardVisible(): Boolean {
        val rootView = requireActivity().window.decorView.rootView // Get the root view
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val heightDiff = rootView.height - r.bottom
        // `heightDiff` > 15% of the window height typically indicates a keyboard is visible
        return heightDiff > rootView.height * 0.15
    }

    /**
     * Reads all sources and the active one on IO, then builds a new adapter on the main thread.
     * The first active source's idAuto becomes the import id, or "0" when none is active. If the
     * read fails or returns no sources, the old adapter and the loading view stay as they are and
     * no import starts.
     */
    internal fun setEPGSourcesAdapter(
        isLaunchedFromRefresh: Boolean
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            var actualEPGSources: ArrayList<EPGSourcesModel>? = null
            var sourceRef = "0"
            // Stays -1, so the branch below hides the channel count label.
            val channelEPG: Int = -1
            var isSuccess = false

            withContext(Dispatchers.IO) {
                try {
                    actualEPGSources = repo?.getEpgSources()
                    val activeEPGSource = repo?.getActiveEPGSource()
                    if (activeEPGSource != null && activeEPGSource.size > 0) {
                        sourceRef = activeEPGSource[0].idAuto.toString()
                    }
                    isSuccess = true
                } catch (e: Exception) {

                }
            }


            try {
                if (isSuccess == true && !actualEPGSources.isNullOrEmpty()) {
                    adapterEPGSources =
                        EPGSourcesAdapter(requireContext(), actualEPGSources!!)

                    if (binding?.rvEpgSources != null) {
                        binding?.rvEpgSources?.adapter = adapterEPGSources
                    }

                    if (channelEPG != -1) {
                        binding?.tvEpgChannelCount?.text =
                            getString(R.string.epg_found_for_channels, "$channelEPG")
                        binding?.tvEpgChannelCount?.visibility = View.VISIBLE
                    } else {
                        binding?.tvEpgChannelCount?.visibility = View.GONE
                    }

                    if (binding?.containerLoading?.visibility == View.VISIBLE) {
                        binding?.containerLoading?.visibility = View.GONE
                    }
                    // Only refresh paths pass true, so an import starts only after the list has
                    // been rebuilt, using the active id found above.
                    if (isLaunchedFromRefresh == true) {
                        installEPG(sourceRef = sourceRef)
                    }
                }

            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Configures the DpadRecyclerView. It lays out extra space before the focused item, aligns
     * items with a 0.5 fraction from the parent's MIN edge, applies a linear smooth-scroll
     * behaviour and sets gravity by layout direction. It lets focus leave at both ends. Any
     * exception leaves the list with its defaults.
     */
    private fun setEPGSourcesRecyclerview() {
        try {
            // Set the Extra Layout Space Strategy
            binding?.rvEpgSources?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {

                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Extra layout space before the items is half the list width; a width of 800
                    // px keeps 400 px of items laid out ahead. No extra space is kept after the
                    // items.
                    return binding?.rvEpgSources?.width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })
            val density =
                binding?.rvEpgSources?.context?.resources?.displayMetrics?.density!!

            val offsetInDp = convertPixeltoDp(0, requireContext())
            val parentAlignment: ParentAlignment = ParentAlignment(ParentAlignment.Edge.MIN, offsetInDp, 0.5f, true, false)
            binding?.rvEpgSources?.setParentAlignment(parentAlignment, true)

            // set SmoothScrollBehaviour
            val interpolator = LinearInterpolator()
            binding?.rvEpgSources?.setSmoothScrollBehavior(EPGSourceFragmentRecyclerviewInterpolator(interpolator))

            // RTL layouts pin the items to the end edge and other layouts to the start edge.
            if (isSelectedLocaleRTL(attachedContext)) {
                binding?.rvEpgSources?.setGravity(Gravity.END)
            } else {
                binding?.rvEpgSources?.setGravity(Gravity.START)
            }

            binding?.rvEpgSources?.setHasFixedSize(true)

            binding?.rvEpgSources?.setFocusOutAllowed(true, true)
            // Add a scroll listener
            binding?.rvEpgSources?.addOnLayoutCompletedListener(EPGSourceFragmentRecyclerviewLayoutListener())
        } catch (_: Exception) {
        }
    }

    /**
     * Fades the back arrow out over 300 ms; showBackNavigation runs the reverse animation.
     */
    fun hideBackNavigation() {
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).apply {
            duration = 300
            start()
        }
    }

    fun showBackNavigation() {
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).apply {
            duration = 300
            start()
        }
    }

    /**
     * Every view gets its own listener instance. The listener decides what to restyle from the
     * view's tag, not from which instance it is.
     */
    private fun setupFocusChangeListener() {

        binding?.containerSmartersEpg?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnRefreshEpgSource?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnAddEpgSource?.onFocusChangeListener = OnFocusChangeAccountListener()

    }

    /**
     * Before checking, refresh makes sure a panel source exists, so a first refresh can create
     * one. It reads the active source on the main thread and opens the confirm popup only if one
     * exists; otherwise it shows a toast.
     */
    private fun setupClickListeners() {
        binding?.btnRefreshEpgSource?.setOnClickListener { it: View ->
            checkIfEPGSourceExists()
            val sources = repo?.getActiveEPGSource()
            val activeSourceId =
                if (sources != null && sources.size > 0) sources[0].idAuto.toString() else "0"
            if (activeSourceId != "0") {
                showRefreshEPGPopUp()
            } else {
                showToast(requireContext(), resources.getString(R.string.select_any_epg_source))
            }
        }

        binding?.btnAddEpgSource?.setOnClickListener { it: View ->
            try {
                showAddEPGSourcePopup()
            } catch (_: Exception) {

            }
        }
    }

    /**
     * The dismiss listener hides the activity's dialog shadow, so the shadow shown after show() is
     * removed however the popup closes.
     */
    fun showRefreshEPGPopUp() {
        val dialog = CustomDialogRefreshEPG(requireActivity())
        dialog.show()
        dialog.setOnDismissListener {
            try {
                if (attachedContext is SettingsActivity) {
                    (attachedContext as SettingsActivity).hideDialogShadow()
                }

            } catch (_: Exception) {
            }
        }
        dialog.setOnKeyListener(EPGSourceRefreshPopUpKeyListener())

        try {
            if (attachedContext is SettingsActivity) (attachedContext as SettingsActivity).showDialogShadow()
        } catch (_: Exception) {

        }
    }

    /**
     * Unlike the other popups, this one is explicitly cancellable by Back and by touching outside;
     * dismissing it still hides the shadow.
     */
    private fun showAddEPGSourcePopup() {
        val dialog = CustomDialogAddEPGSource(requireActivity())
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            if (attachedContext is SettingsActivity) (attachedContext as SettingsActivity).hideDialogShadow()
        }
        dialog.show()
        if (attachedContext is SettingsActivity) (attachedContext as SettingsActivity).showDialogShadow()
    }


    /**
     * Keeps the dialog in dialogEditEPGSource so a delete confirmed from inside it can dismiss it.
     * The shadow is shown before the dialog and hidden on dismiss.
     */
    fun showEPGEditSourcePopUp(epgSourceModel: EPGSourcesModel?) {
        try {
            if (attachedContext is SettingsActivity) (attachedContext as SettingsActivity).showDialogShadow()
        } catch (_: Exception) {

        }

        dialogEditEPGSource = CustomClassEditEPGSource(requireActivity(), epgSourceModel)
        dialogEditEPGSource?.show()
        dialogEditEPGSource?.setOnDismissListener {
            try {
                if (attachedContext is SettingsActivity) (attachedContext as SettingsActivity).hideDialogShadow()
            } catch (_: Exception) {
            }
        }
        dialogEditEPGSource?.setOnKeyListener(EPGSourceEditPopUpKeyListener())
    }

    /**
     * On focus the view's icon and text turn white. The activity's screen navigation flag is set
     * to true for refresh and the toggle row and to false for add. On blur the theme text colour
     * returns, and the toggle row's icon goes back to white or black by night mode.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // Refresh EPG Source Button
                    if (v.tag != null && v.tag == "btn_refresh_epg_source") {
                        (attachedContext as? SettingsActivity)?.setShouldNavigateBetweenScreens(true)
                        binding?.ivRefreshEpgSource?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources, R.color.white, null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tvRefreshEpgSource?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (v.tag != null && v.tag == "btn_add_epg_source") {
                        (attachedContext as? SettingsActivity)?.setShouldNavigateBetweenScreens(false)
                        binding?.ivAddEpgSource?.setColorFilter(
                            ResourcesCompat.getColor(
                                resources, R.color.white, null
                            ), PorterDuff.Mode.SRC_IN
                        )
                        binding?.tvAddEpgSource?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (v.tag != null && v.tag == "container_smarters_epg") {
                        binding?.tvSmartersEpg?.setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.white, null
                            )
                        )
                        if (isSmartersEPGEnabled) {
                            binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_checked_white)
                        } else {
                            binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                        }
                        (attachedContext as? SettingsActivity)?.setShouldNavigateBetweenScreens(true)
                    }
                } catch (_: Exception) {

                }
            } else {
                try {
                    val textColor: Int = getColorAccordingToTheme(attachedContext, R.attr.text_color)
                    // Refresh EPG Source Button
                    if (v.tag != null && v.tag == "btn_refresh_epg_source") {
                        binding?.ivRefreshEpgSource?.setColorFilter(textColor)
                        binding?.tvRefreshEpgSource?.setTextColor(textColor)
                    } else if (v.tag != null && v.tag == "btn_add_epg_source") {
                        binding?.ivAddEpgSource?.setColorFilter(textColor)
                        binding?.tvAddEpgSource?.setTextColor(textColor)
                    } else if (v.tag != null && v.tag == "container_smarters_epg") {
                        binding?.tvSmartersEpg?.setTextColor(textColor)
                        try {
                            if (isNightMode) {
                                if (isSmartersEPGEnabled) {
                                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_checked_white)
                                } else {
                                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                                }
                            } else {
                                if (isSmartersEPGEnabled) {
                                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_checked_black)
                                } else {
                                    binding?.ivSmartersEpg?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                                }
                            }
                        } catch (_: java.lang.Exception) {

                        }
                    }
                } catch (_: Exception) {

                }
            }
        }
    }

    /**
     * Asks for confirmation before refreshing the active source. The layout is also reused by
     * CustomDialogDeleteEPGSource.
     */
    inner class CustomDialogRefreshEPG(
        private val dialogContext: Context
    ) : Dialog(dialogContext) {
        private var btnRefresh: LinearLayout? = null
        private var btnCancel: LinearLayout? = null

        private var tvRefresh: TextView? = null
        private var tvCancel: TextView? = null

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_refresh_epg_popup)
            btnRefresh = findViewById(R.id.btn_refresh)
            btnCancel = findViewById(R.id.btn_cancel)

            tvRefresh = findViewById(R.id.tv_refresh)
            tvCancel = findViewById(R.id.tv_cancel)

            btnRefresh?.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListenerPopup()

            // Set requested focus for Refresh Button
            btnRefresh?.requestFocus()


            // On click listener for refresh button
            btnRefresh?.setOnClickListener { it: View ->
                try {
                    // Clears the import-running flag before starting, as installEPG does.
                    if (XML_Process_running) XML_Process_running =
                        false
                    var id = "0"

                    val activeEPGSource = repo?.getActiveEPGSource()
                    if (activeEPGSource != null && activeEPGSource.size > 0) {
                        id = activeEPGSource[0].idAuto.toString()
                    }

                    val epgImportData = repo?.getDateDBStatus("epg", id)
                    // A status record with empty status, time and type means no row is stored yet.
                    // A NOT_DOWNLOADED row is imported first so the later PROCESSING update has a
                    // row to change.
                    if (epgImportData?.status == "" && epgImportData?.time == "" && epgImportData?.type == "") {
                        val status = ImportStatusModel()
                        status.type = "epg"
                        status.status = com.dalredor.megatvsapphiretvboxapp.utils.AppConst.NOT_DOWNLOADED_STATUS
                        status.date = ""
                        status.time = ""
                        status.sourceRef = id
                        val statusArrayList = ArrayList<ImportStatusModel?>()
                        statusArrayList.add(0, status)
                        val currentAPPTYPE = getCurrentAPPType(dialogContext)
                        repo?.importDataStatusArrayList(statusArrayList, currentAPPTYPE)
                    }

                    val idStatus = id
                    // After one second on the main thread, the source is marked PROCESSING and the
                    // list is reloaded with true, which starts installEPG. The runnable runs even
                    // though the dialog is dismissed straight away.
                    Handler(Looper.getMainLooper()).postDelayed({
                        repo?.updateImportStatus(
                            "epg",
                            com.dalredor.megatvsapphiretvboxapp.utils.AppConst.PROCESSING_STATUS,
                            idStatus
                        )
                        setEPGSourcesAdapter(true)
                    }, 1000)
                } catch (_: java.lang.Exception) {
                }

                // Dismiss the current dialog
                try {
                    // The shadow is hidden and the dialog dismissed even if the refresh setup
                    // above threw.
                    if (dialogContext is SettingsActivity) (dialogContext as SettingsActivity).hideDialogShadow()
                } catch (_: Exception
                ) {
                }
                dismiss()
            }

            btnCancel?.setOnClickListener { it: View ->
                // Dismiss the current dialog
                try {
                    if (dialogContext is SettingsActivity) (dialogContext as SettingsActivity).hideDialogShadow()
                } catch (_: Exception
                ) {

                }
                dismiss()
            }
        }

        /**
         * Matches the tags "btn_save" and "btn_cancel"; a view with any other tag is not restyled.
         */
        inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (v?.tag != null && v.tag == "btn_save") {
                        tvRefresh?.setTextColor(
                            ResourcesCompat.getColor(
                                dialogContext.resources, R.color.white, null
                            )
                        )
                    } else if (v?.tag != null && v.tag == "btn_cancel") {
                        tvCancel?.setTextColor(
                            ResourcesCompat.getColor(
                                dialogContext.resources, R.color.white, null
                            )
                        )
                    }
                } else {
                    val textColor: Int = getColorAccordingToTheme(dialogContext, R.attr.text_color)
                    if (v?.tag != null && v.tag == "btn_save") {
                        tvRefresh?.setTextColor(textColor)
                    } else if (v?.tag != null && v.tag == "btn_cancel") {
                        tvCancel?.setTextColor(textColor)
                    }
                }
            }
        }
    }

    /**
     * Edits one source. It shows the source's name, URL and default switch, saves changes to the
     * repo, and can open the delete confirmation. Panel sources keep their name and URL and cannot
     * be deleted from here.
     */
    inner class CustomClassEditEPGSource(
        private val dialogContext: Context,
        private val epgSourceModel: EPGSourcesModel?
    ) : Dialog(dialogContext) {

        private var etSourceName: EditText? = null

        private var etSourceURL: EditText? = null
        private var switchDefault: SwitchCompat? = null

        private var tvDeleteSource: TextView? = null
        private var btnSave: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var dialogShadow: View? = null
        public override fun onCreate(savedInstanceState: Bundle?) {

            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_edit_epg_source)
            etSourceName = findViewById(R.id.et_source_name)
            etSourceURL = findViewById(R.id.et_source_url)
            switchDefault = findViewById(R.id.switch_default)
            tvDeleteSource = findViewById(R.id.tv_delete_source)
            btnSave = findViewById(R.id.btn_save)
            btnCancel = findViewById(R.id.btn_cancel)
            dialogShadow = findViewById(R.id.viewDialogShadow)

            // Set requested focus for Save Button
            btnSave?.requestFocus()


            // These colours are stored in fragment fields that the switch listener reuses; the
            // thumb colour is the same whether the switch is on or off.
            trackSelectedColor = getColorAccordingToTheme(
                dialogContext,
                R.attr.md_ref_palette_primary30
            )
            thumbColor = getColorAccordingToTheme(
                dialogContext,
                R.attr.md_theme_primary_fixed_dim
            )

            trackUnSelectedColor = getColorAccordingToTheme(
                dialogContext,
                R.attr.md_theme_secondary_95
            )


            etSourceName?.setText(epgSourceModel?.name)
            etSourceURL?.setText(epgSourceModel?.epgurl)
            sourceType = epgSourceModel?.source_type
            // Requires a model with a non-null idAuto; otherwise onCreate throws here.
            sourceRef = epgSourceModel?.idAuto!!
            beforeEPGURL = epgSourceModel.epgurl?.trim()

            // A default_source of "1" marks the default source. The starting state is recorded in
            // alreadyDefault so save can tell whether the user turned it off.
            if (epgSourceModel.default_source.equals("1")) {
                switchDefault?.isChecked = true
                alreadyDefault = true
                switchDefault?.trackTintList = ColorStateList.valueOf(trackSelectedColor)
                switchDefault?.thumbTintList = ColorStateList.valueOf(thumbColor)
            } else {
                switchDefault?.isChecked = false
                alreadyDefault = false
                switchDefault?.trackTintList = ColorStateList.valueOf(trackUnSelectedColor)
                switchDefault?.thumbTintList =
                    ColorStateList.valueOf(thumbColor)
            }

            // For a panel source the name is shown but locked, and the URL field and delete link
            // are hidden. The default switch is enabled only when more than one source exists, so
            // a lone panel source cannot be un-defaulted.
            if (epgSourceModel.source_type.equals(com.dalredor.megatvsapphiretvboxapp.utils.AppConst.EPG_SOURCE_TYPE_PANEL)) {
                etSourceName?.isEnabled = false
                etSourceName?.visibility = View.VISIBLE

                etSourceURL?.isEnabled = false

                tvDeleteSource?.visibility = View.GONE
                etSourceURL?.visibility = View.GONE
                val name = repo?.getEpgSources()

                switchDefault?.isEnabled = !(name == null || name.size <= 1)
            }

            switchDefault?.setOnCheckedChangeListener { _: CompoundButton?, b1: Boolean ->
                if (b1) {
                    switchDefault?.trackTintList = ColorStateList.valueOf(trackSelectedColor)
                    switchDefault?.thumbTintList = ColorStateList.valueOf(thumbColor)
                } else {
                    switchDefault?.trackTintList = ColorStateList.valueOf(trackUnSelectedColor)
                    switchDefault?.thumbTintList =
                        ColorStateList.valueOf(thumbColor)
                }
            }

            // On click listener for save button
            btnSave?.setOnClickListener { view: View ->
                try {
                    var sourceName = etSourceName?.text.toString()
                    val sourceURL = etSourceURL?.text.toString().trim()
                    if (sourceName == "" || sourceName.isEmpty()) {
                        showToast(
                            requireContext(),
                            dialogContext.resources.getString(R.string.enter_source_name)
                        )
                        return@setOnClickListener
                    } else if (sourceURL == "" || sourceURL.isEmpty()) {
                        showToast(
                            requireContext(),
                            dialogContext.resources.getString(R.string.enter_source_url)
                        )
                        return@setOnClickListener
                    } else {
                        // The switch is stored as "1" for default and "0" otherwise, matching
                        // default_source.
                        val checked = if (switchDefault?.isChecked!!) "1" else "0"
                        // A changed URL must not match another source. When it is accepted, the
                        // source's status is reset to NOT_DOWNLOADED and its stored rows are
                        // cleared, which the default branch below uses to start a fresh import. A
                        // duplicate shows a toast and keeps the dialog open.
                        if (beforeEPGURL != sourceURL) {

                            val alreadyExist = repo?.checkIfEPGSourceAlreadyExists(sourceURL)

                            if (alreadyExist == 0) {
                                repo?.updateEPGSource(
                                    sourceName, sourceType, sourceURL, checked, sourceRef
                                )

                                showToast(
                                    dialogContext, dialogContext.resources.getString(
                                        R.string.player_setting_save
                                    )
                                )

                                // Update the EPG status to not downloaded
                                repo?.updateImportStatus(
                                    "epg", com.dalredor.megatvsapphiretvboxapp.utils.AppConst.NOT_DOWNLOADED_STATUS, sourceRef.toString()
                                )

                                if (sourceRef.toString() != "0")
                                    repo?.makeEmptyEPGWithSourceRef(sourceRef.toString())
                            } else {
                                showToast(
                                    dialogContext, dialogContext.resources.getString(
                                        R.string.source_already_exists
                                    )
                                )
                                return@setOnClickListener
                            }
                        } else {
                            repo?.updateEPGSource(
                                sourceName, sourceType, sourceURL, checked, sourceRef
                            )
                            Toast.makeText(
                                dialogContext, dialogContext.resources.getString(
                                    R.string.player_setting_save
                                ), Toast.LENGTH_SHORT
                            ).show()
                        }

                        // Turning off the default on a custom source that was default makes the
                        // panel source the default again.
                        if (alreadyDefault && checked == "0" && sourceType == com.dalredor.megatvsapphiretvboxapp.utils.AppConst.EPG_SOURCE_TYPE_CUSTOM) repo?.updatePanelEPGSourceToDefault()

                        // For a default source, a missing status row is first created as
                        // NOT_DOWNLOADED. A FAILED or NOT_DOWNLOADED status then starts an import
                        // after one second; any other status only reloads the list. A URL changed
                        // just above is therefore downloaded again.
                        if (checked == "1") {
                            // Get the EPG Status to check the EPG status. If failed or not downloaded,
                            // do EPG download again on save
                            var loadPlaylistStatus = repo?.getDateDBStatus("epg", sourceRef.toString())
                            if (loadPlaylistStatus?.status == "" && loadPlaylistStatus.time == "" && loadPlaylistStatus.type == "") {
                                loadPlaylistStatus = ImportStatusModel()
                                loadPlaylistStatus.type = "epg"
                                loadPlaylistStatus.status = com.dalredor.megatvsapphiretvboxapp.utils.AppConst.NOT_DOWNLOADED_STATUS
                                loadPlaylistStatus.date = ""
                                loadPlaylistStatus.time = ""
                                loadPlaylistStatus.sourceRef = sourceRef.toString()

                                val statusArrayList = ArrayList<ImportStatusModel?>()
                                statusArrayList.add(0, loadPlaylistStatus)
                                val currentAPPTYPE = getCurrentAPPType(dialogContext)
                                repo?.importDataStatusArrayList(statusArrayList, currentAPPTYPE)
                            }

                            val status = loadPlaylistStatus?.status

                            if (status != "" && status.equals(
                                    com.dalredor.megatvsapphiretvboxapp.utils.AppConst.FAILED_STATUS
                                ) || status != "" && status.equals(
                                    com.dalredor.megatvsapphiretvboxapp.utils.AppConst.NOT_DOWNLOADED_STATUS
                                )
                            ) {
                                if (XML_Process_running) {
                                    XML_Process_running =
                                        false
                                }

                                Handler(Looper.getMainLooper()).postDelayed({
                                    repo?.updateImportStatus(
                                        "epg",
                                        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.PROCESSING_STATUS,
                                        sourceRef.toString()
                                    )
                                    setEPGSourcesAdapter(true)
                                }, 1000)
                            } else {
                                setEPGSourcesAdapter(false)
                            }
                        } else {
                            setEPGSourcesAdapter(false)
                        }
                    }
                } catch (_: java.lang.Exception) {
                }
                // Reached after a save or after an exception. The validation returns above leave
                // the lambda before this point, so those cases keep the dialog open.
                try {
                    if (dialogContext is SettingsActivity) (dialogContext as SettingsActivity).hideDialogShadow()
                } catch (_: java.lang.Exception) {
                }
                dismiss()
            }


            btnCancel?.setOnClickListener { view: View ->
                try {
                    if (dialogContext is SettingsActivity) (dialogContext as SettingsActivity).hideDialogShadow()
                } catch (_: java.lang.Exception) {
                }
                dismiss()
            }

            // Passes the current sourceRef and alreadyDefault to the confirmation and shows this
            // dialog's own shadow view until it closes.
            tvDeleteSource?.setOnClickListener { view: View ->
                val dialog =
                    CustomDialogDeleteEPGSource(requireActivity(), sourceRef, alreadyDefault)
                dialog.show()
                dialogShadow?.visibility = View.VISIBLE
                dialog.setOnDismissListener {
                    dialogShadow?.visibility = View.GONE
                }
                dialog.setOnKeyListener(EPGSourceCustomEditKeyListener())
            }

        }

        /**
         * Called by the delete confirmation's No button to remove this dialog's shadow view.
         */
        fun hideDialogShadow() {
            try {
                if (dialogShadow != null) dialogShadow?.visibility = View.GONE
            } catch (_: Exception) {

            }
        }


    }

    /**
     * Adds a custom source from a URL alone. The host part of the URL becomes its name, and the
     * source is added as non-default.
     */
    inner class CustomDialogAddEPGSource(
        private val dialogContext: Context
    ) : Dialog(dialogContext) {

        private var btnSave: LinearLayout? = null
        private var btnCancel: LinearLayout? = null

        private var tvSave: TextView? = null
        private var tvCancel: TextView? = null
        private var etSourceUrl: EditText? = null
        public override fun onCreate(savedInstanceState: Bundle?) {

            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_add_epg_source_popup)
            btnSave = findViewById(R.id.btn_save)
            btnCancel = findViewById(R.id.btn_cancel)
            tvSave = findViewById(R.id.tv_save)
            tvCancel = findViewById(R.id.tv_cancel)
            etSourceUrl = findViewById(R.id.et_add_epg_source)
            btnSave?.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListenerPopup()

            // Set requested focus for Save Button
            btnSave?.requestFocus()


            // On click listener for save button
            btnSave?.setOnClickListener { view: View ->

                var customEPGURL = etSourceUrl?.text.toString().trim()
                // Starts as the full trimmed text and is replaced by the host below. Text with no
                // host, such as a bare word, keeps its whole value. Text URI rejects, such as "a
                // b", keeps it because the exception is swallowed.
                var epgName = etSourceUrl?.text.toString().trim()

                // The source name is the URL's host, or the whole URL if it has none
                try {
                    val name =
                        etSourceUrl?.text.toString().trim { it <= ' ' }.toCharArray()
                    val urlName = URI(String(
                        name))
                    var hostName = urlName.host as String?
                    if (hostName == null) {
                        hostName = String(
                            etSourceUrl?.text.toString().trim { it <= ' ' }.toCharArray()
                        )
                    }
                    epgName = hostName
                } catch (_: java.lang.Exception) {

                }


                // The name comes from the URL, so an empty field leaves epgName empty and shows
                // the name prompt rather than the URL prompt.
                if (epgName.isNotEmpty()) {
                    if (customEPGURL.isNotEmpty()) {
                        val alreadyExist = repo?.checkIfEPGSourceAlreadyExists(customEPGURL)

                        // A URL that already belongs to a source is refused with a toast, and the
                        // dialog stays open.
                        if (alreadyExist == 0) {
                            repo?.addEPGSource(
                                epgName,
                                com.dalredor.megatvsapphiretvboxapp.utils.AppConst.EPG_SOURCE_TYPE_CUSTOM,
                                customEPGURL,
                                "0"
                            )
                        } else {
                            Toast.makeText(
                                dialogContext, dialogContext.resources.getString(
                                    R.string.source_already_exists
                                ), Toast.LENGTH_SHORT
                            ).show()
                            return@setOnClickListener
                        }

                        Toast.makeText(
                            dialogContext, dialogContext.resources.getString(
                                R.string.player_setting_save
                            ), Toast.LENGTH_SHORT
                        ).show()

                        // The list is reloaded without an import, because a new custom source is
                        // not made default.
                        setEPGSourcesAdapter(false)


                        try {
                            if (dialogContext is SettingsActivity) (dialogContext as SettingsActivity).hideDialogShadow()
                        } catch (_: java.lang.Exception) {

                        }
                        dismiss()

                    } else {
                        Toast.makeText(
                            dialogContext,
                            resources.getString(R.string.enter_source_url),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    Toast.makeText(
                        dialogContext,
                        resources.getString(R.string.enter_source_name),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            btnCancel?.setOnClickListener { view: View ->

                try {
                    if (dialogContext is SettingsActivity) (dialogContext as SettingsActivity).hideDialogShadow()
                } catch (_: java.lang.Exception) {
                }
                dismiss()
            }
        }

        inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (v?.tag != null && v.tag == "btn_save") {
                        tvSave?.setTextColor(
                            ResourcesCompat.getColor(
                                dialogContext.resources, R.color.white, null
                            )
                        )
                    } else if (v?.tag != null && v.tag == "btn_cancel") {
                        tvCancel?.setTextColor(
                            ResourcesCompat.getColor(
                                dialogContext.resources, R.color.white, null
                            )
                        )
                    }
                } else {
                    val textColor: Int = getColorAccordingToTheme(dialogContext, R.attr.text_color)
                    if (v?.tag != null && v.tag == "btn_save") {
                        tvSave?.setTextColor(textColor)
                    } else if (v?.tag != null && v.tag == "btn_cancel") {
                        tvCancel?.setTextColor(textColor)
                    }
                }
            }
        }
    }


    /**
     * Confirms and carries out deletion of one source. It reuses the refresh popup layout and
     * replaces the title, message and button texts.
     */
    inner class CustomDialogDeleteEPGSource(
        private val dialogContext: Context,
        private val sourceRef: Int,
        private val alreadyDefault: Boolean
    ) : Dialog(dialogContext) {
        private var btnYes: LinearLayout? = null
        private var btnNo: LinearLayout? = null

        private var tvYes: TextView? = null
        private var tvNo: TextView? = null
        private var tvTitle: TextView? = null
        private var tvMessage: TextView? = null
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_refresh_epg_popup)
            btnYes = findViewById(R.id.btn_refresh)
            btnNo = findViewById(R.id.btn_cancel)

            tvYes = findViewById(R.id.tv_refresh)
            tvNo = findViewById(R.id.tv_cancel)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.tv_refresh_epg_now)

            tvYes?.text = getString(R.string.yes)
            tvNo?.text = getString(R.string.no)
            tvTitle?.text = getString(R.string.delete_epg_source)
            tvMessage?.text = getString(R.string.are_you_sure_you_want_to_delete_this_epg_source)

            btnYes?.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
            btnNo?.onFocusChangeListener = OnFocusChangeAccountListenerPopup()

            // Set requested focus for Yes Button
            btnYes?.requestFocus()


            // Deletes the source, the user's import-status row for it and its stored EPG rows. If
            // it was the default, the panel source becomes the default. The list is then reloaded,
            // and this dialog and any open edit dialog are closed.
            btnYes?.setOnClickListener { view: View? ->

                // Delete the Selected EPG Source and the
                // EPG corresponding to EPG Source record
                repo?.deleteEPGSource(sourceRef)

                val userId =
                    getUserID(dialogContext)
                val playlist =
                    getCurrentAPPType(dialogContext)!!
                repo?.deleteImportStatusForUser(userId, sourceRef.toString(), playlist)
                repo?.makeEmptyEPGWithSourceRef(sourceRef.toString())


                // If a default EPG source is deleted, make the Panel
                // EPG source to default
                if (alreadyDefault) {
                    repo?.updatePanelEPGSourceToDefault()
                }

                showToast(
                    dialogContext,
                    resources.getString(R.string.source_deleted)
                )

                setEPGSourcesAdapter(false)
                dismiss()


                if (dialogEditEPGSource != null && dialogEditEPGSource?.isShowing == true) {
                    dialogEditEPGSource?.dismiss()
                }

                // The refresh button's request comes last, so it ends up with focus whenever it
                // can take it.
                binding?.rvEpgSources?.requestFocus()
                binding?.btnRefreshEpgSource?.requestFocus()
            }


            // Declining keeps the edit dialog open and hides its shadow before closing this
            // confirmation.
            btnNo?.setOnClickListener { view: View? ->
                if (dialogEditEPGSource != null && dialogEditEPGSource?.isShowing == true) {
                    dialogEditEPGSource?.hideDialogShadow()
                }
                dismiss()
            }

        }

        /**
         * Yes and No use the refresh layout's buttons, so the tags checked are "btn_save" and
         * "btn_cancel".
         */
        inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (v?.tag != null && v.tag == "btn_save") {
                        tvYes?.setTextColor(
                            ResourcesCompat.getColor(
                                dialogContext.resources, R.color.white, null
                            )
                        )
                    } else if (v?.tag != null && v.tag == "btn_cancel") {
                        tvNo?.setTextColor(
                            ResourcesCompat.getColor(
                                dialogContext.resources, R.color.white, null
                            )
                        )
                    }
                } else {
                    val textColor: Int = getColorAccordingToTheme(dialogContext, R.attr.text_color)
                    if (v?.tag != null && v.tag == "btn_save") {
                        tvYes?.setTextColor(textColor)
                    } else if (v?.tag != null && v.tag == "btn_cancel") {
                        tvNo?.setTextColor(textColor)
                    }
                }
            }
        }
    }
}
