package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.DpadDragHelper

class DragAndDropActivity : BaseActivity() {
    // Track if item is currently dragging
    var isDragging = false
    var colorAccordingToTheme: Int = 0

    var isLiveContentUpdatedByUser: Boolean = false
    var isMoviesContentUpdatedByUser: Boolean = false
    var isSeriesContentUpdatedByUser: Boolean = false
    var redownloadAllRecentMoviesSeries: Boolean = false

    /**
     * One helper per tab, each null until created; callers reach them through ?. so a tab without
     * a helper is skipped.
     */
    var dragHelperLive: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    var dragHelperMovies: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    var dragHelperSeries: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    /**
     * Reading any of these lists before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var liveCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    lateinit var movieCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    lateinit var seriesCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    private var binding: ActivityDragAndDropBinding? = null


    /**
     * Keys on each view's tag, so the layout tags must match these strings exactly. A view whose
     * tag is null, or is not one of these strings, is ignored. Focus gained turns the text white
     * and marks the view selected; focus lost undoes both.
     */
    inner class OnFocusChangeListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (v != null && v.tag != null) {
                        if (v.tag == "tabb_live") {
                            binding?.tabbLive?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tabbLive?.setSelected(true)
                        } else if (v.tag == "tabb_movies") {
                            binding?.tabbMovies?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tabbMovies?.setSelected(true)
                        } else if (v.tag == "tabb_series") {
                            binding?.tabbSeries?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tabbSeries?.setSelected(true)
                        } else if (v.tag == "bt_proceed") {
                            binding?.btnSave?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.btnSave?.setSelected(true)
                        } else if (v.tag == "btn_show_hide_all") {
                            binding?.tvShowHideAll?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tvShowHideAll?.setSelected(true)
                        } else if (v.tag == "btn_reset_order") {
                            binding?.tvResetOrder?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tvResetOrder?.setSelected(true)
                        }
                    }
                } catch (_: Exception) {
                }
            } else {
                try {
                    if (v != null && v.tag != null) {
                        if (v.tag == "tabb_live") {
                            // Applied as-is, so colorAccordingToTheme must be assigned before any
                            // of these views can lose focus.
                            binding?.tabbLive?.setTextColor(colorAccordingToTheme)
                            binding?.tabbLive?.setSelected(false)
                        } else if (v.tag == "tabb_movies") {
                            binding?.tabbMovies?.setTextColor(colorAccordingToTheme)
                            binding?.tabbMovies?.setSelected(false)
                        } else if (v.tag == "tabb_series") {
                            binding?.tabbSeries?.setTextColor(colorAccordingToTheme)
                            binding?.tabbSeries?.setSelected(false)
                        } else if (v.tag == "bt_proceed") {
                            binding?.btnSave?.setTextColor(colorAccordingToTheme)
                            binding?.btnSave?.setSelected(false)
                        } else if (v.tag == "btn_show_hide_all") {
                            binding?.tvShowHideAll?.setTextColor(colorAccordingToTheme)
                            binding?.tvShowHideAll?.setSelected(false)
                        } else if (v.tag == "btn_reset_order") {
                            binding?.tvResetOrder?.setTextColor(colorAccordingToTheme)
                            binding?.tvResetOrder?.setSelected(false)
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Confirmation dialog for resetting or saving the categories
     *
     * @param contextt activity the dialog is shown in
     * @param action "reset" to reset the categories, anything else to save them
     */
    inner class CustomDialogConfirmation(
        private val contextt: Activity,
        private val action: String
    ) : Dialog(contextt) {
        /**
         * Nullable because findViewById returns null when the layout lacks the id; every use below
         * checks for that first.
         */
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvMessage: TextView? = null
        var tvTitle: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            if (btnExit != null) {
                btnExit!!.onFocusChangeListener = OnFocusChangeAccountListener()
            }
            if (btnCancel != null) {
                btnCancel!!.onFocusChangeListener = OnFocusChangeAccountListener()
            }
            // Only the exact string "reset" selects reset; any other value, including an empty
            // string, configures a save.
            if (action == "reset") {
                if (tvPositiveButton != null) {
                    tvPositiveButton!!.text = getString(R.string.reset)
                }
                tvTitle?.setText(getString(R.string.reset_categories))
                tvMessage?.setText(getString(R.string.are_you_sure_you_want_to_reset_categories_to_default))
            } else {
                if (tvPositiveButton != null) {
                    tvPositiveButton!!.text = getString(R.string.save)
                }
                tvTitle?.setText(getString(R.string.save))
                tvMessage?.setText(getString(R.string.are_you_sure_you_want_to_save_changes))
            }
            if (btnExit != null) {
                // Puts initial D-pad focus on the confirm button, which also gives it the white
                // focused text.
                btnExit!!.requestFocus()
            }
            if (btnExit != null) {
                // Any exception from resetData or saveIntoDB is swallowed, so this handler shows
                // the user no error.
                btnExit!!.setOnClickListener {
                    try {
                        if (action == "reset") {
                            resetData()
                        } else {
                            saveIntoDB()
                        }
                    } catch (_: Exception) {
                    }
                }
            }
            if (btnCancel != null) {
                // Cancel only dismisses; none of the edited categories are written or reset.
                btnCancel!!.setOnClickListener { this.dismiss() }
            }
        }

        /**
         * Custom Dialog onFocus Change Listener
         */
        inner class OnFocusChangeAccountListener :
            View.OnFocusChangeListener {
            /**
             * Recolors tvPositiveButton and tvNegativeButton by the focused container's tag
             * ("btn_exit" or "btn_cancel"), not by the view itself.
             */
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    contextt.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    contextt.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    try {
                        // Recomputed from R.attr.text_color on every focus loss rather than read from
                        // the activity's cached colorAccordingToTheme.
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(
                            contextt, R.attr.text_color
                        )
                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorAccordingToTheme)
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorAccordingToTheme)
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    fun showDialogShadow() {
        // Nothing in this class hides the shadow again.
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun stopDragging() {
        // A single try covers all three calls, so if one stopDrag throws, the helpers after it are
        // not stopped.
        try {
            dragHelperLive?.stopDrag()
            dragHelperMovies?.stopDrag()
            dragHelperSeries?.stopDrag()
        } catch (_: Exception) {
        }
    }

    private fun restartApp() {}


}
