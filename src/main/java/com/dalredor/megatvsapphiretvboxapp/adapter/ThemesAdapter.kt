/*
 * Lists the selectable app themes as focusable rows: each row shows a theme name, a color swatch
 * and a tick mark on one preselected position. Clicking a row opens a confirmation dialog;
 * confirming passes the matching style resource and name to Common.setTheme while a progress
 * loader is shown. It then closes both dialogs and, one second later, asks Common to start the
 * dashboard as a fresh instance. The progressDialog field is the state shared by
 * showProgressLoader and dismissProgressLoader, and the SettingsActivity dialog shadow is shown
 * when the confirmation opens and hidden when it is dismissed.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.model.ThemeModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.util.ArrayList

/**
 * contextt supplies resources and must be a SettingsActivity for the shadow and the theme switch
 * to run; requireActivity owns the confirmation dialog; positionToSelect is the only row index
 * that gets a visible tick.
 */
class ThemesAdapter(val contextt: Context,
                    private val itemsList : ArrayList<ThemeModel>?,
                    private val positionToSelect : Int,
                    private val requireActivity: FragmentActivity ): RecyclerView.Adapter<ThemesAdapter.ViewHolder>() {

    /**
     * Holds the most recent loader so dismissProgressLoader can close it; each showProgressLoader
     * call replaces the reference without dismissing an earlier loader.
     */
    var progressDialog: CustomDialogProgressLoader? = null

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never called.
        return itemsList?.size ?: 0
    }

    /**
     * The dialog is shown before the shadow is requested; when contextt is not a SettingsActivity
     * the as? cast gives null and the shadow steps are skipped.
     */
    fun showConfirmationDialog(themeName: String?) {
        val customDialogConfirmation = CustomDialogConfirmation(requireActivity, themeName)
        customDialogConfirmation.show()
            try {
                val settingsActivity: SettingsActivity? = (contextt as? SettingsActivity)
                settingsActivity?.showDialogShadow()
            } catch (e: Exception) {

            }

            // Consume the back key so the dialog is not closed by it
            customDialogConfirmation.setOnKeyListener { di, keycode, event -> keycode == KeyEvent.KEYCODE_BACK }

            // Runs for every dismissal path, both the Restart flow's dismiss() and the Cancel
            // button, so the shadow is removed either way.
            customDialogConfirmation.setOnDismissListener { di ->
                try {
                    val settingsActivity: SettingsActivity? = (contextt as? SettingsActivity)
                    settingsActivity?.hideDialogShadow()
                } catch (e: Exception) {

                }
            }
    }

    /**
     * Does nothing when no loader was created or it is already hidden; the field keeps its
     * reference after dismissal.
     */
    fun dismissProgressLoader() {
        try {
            if (progressDialog != null) {
                progressDialog?.let {
                    if (it.isShowing) {
                        progressDialog?.dismiss()
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * setCancelable(false) already stops the back key from cancelling; the key listener
     * additionally returns true for KEYCODE_BACK so the event is consumed, while other keys return
     * false and pass through.
     */
    fun showProgressLoader(activity: Activity, message: String) {
        try {
            progressDialog = CustomDialogProgressLoader(activity, message)
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
            // Consume the back key so the loader cannot be dismissed by it
            progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(di: DialogInterface?, keycode: Int, event: KeyEvent?): Boolean {
                    return keycode == KeyEvent.KEYCODE_BACK
                }
            })
        }catch (e: Exception){

        }
    }

    /**
     * Inner class so its handlers can read contextt and call the adapter's progress loader
     * methods; it reuses the exit-app layout and relabels it for the restart prompt.
     */
    inner class CustomDialogConfirmation(c: Activity, private val themeName: String?) :
        Dialog(c) {
        private val c: Activity = c
        var btnCancel: LinearLayout? = null
        var btnExit: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null


        /**
         * Distinguishes the two buttons by their view tag: gaining focus turns the matching label
         * white, losing it restores the theme-dependent gray from Common.getColorAccordingToTheme.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(contextt.resources, R.color.white, null)
                            )
                        } else if(v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(contextt.resources, R.color.white, null)
                            )
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        val colorToUpdate = Common.getColorAccordingToTheme(
                            contextt,
                            R.color.appColorGray
                        )

                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorToUpdate)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorToUpdate)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Views must be looked up after setContentView; before it findViewById has no content
            // to search.
            setContentView(R.layout.custom_layout_exit_app)
            btnExit = findViewById<View>(R.id.btn_exit) as LinearLayout?
            btnCancel = findViewById<View>(R.id.btn_cancel) as LinearLayout?
            tvTitle = findViewById<View>(R.id.container_top) as TextView?
            tvMessage = findViewById<View>(R.id.title_exit_app) as TextView?
            tvPositiveButton = findViewById<View>(R.id.tv_positive_button) as TextView?
            tvNegativeButton = findViewById<View>(R.id.tv_negative_button) as TextView?

            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            // Only the positive label is replaced here; the negative label keeps whatever text the
            // layout defines.
            tvPositiveButton?.text = contextt.getString(R.string.restart)
            tvTitle?.text = contextt.getString(R.string.restart_app)
            // themeName is the format argument of the message string; a null name is passed
            // through as the argument as is.
            tvMessage?.text = contextt.getString(R.string.app_needs_a_restart_to_load_theme, themeName)

            // Initial focus lands on Restart, so that button starts white through the focus
            // listener above.
            btnExit?.requestFocus()

            // The whole switch runs only when contextt is a SettingsActivity; otherwise a click
            // does nothing and the dialog stays open.
            btnExit?.setOnClickListener {
                try {
                    if (contextt is SettingsActivity) {
                        // The loader is attached to contextt, while its message text comes from
                        // the dialog's own context.
                        showProgressLoader(contextt, context.getString(R.string.switching_theme))
                        try {
                            // Matching is exact and case-sensitive on the displayed name; for
                            // example "Blue" selects R.style.AppTheme_FacebookBlue, and "blue" or
                            // a null name falls to the else branch.
                            when {
                                themeName == "Default" -> {
                                    Common.setTheme(contextt, R.style.AppTheme, "Default")
                                }

                                themeName == "Green" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Green, "Green")
                                }

                                themeName == "Purple" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Purple, "Purple")
                                }

                                themeName == "Mustard" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Mustard, "Mustard")
                                }

                                themeName == "Pink" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Pink, "Pink")
                                }

                                themeName == "Blue" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_FacebookBlue, "Blue")
                                }

                                themeName == "Red" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Red, "Red")
                                }

                                themeName == "Orange" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Orange, "Orange")
                                }

                                themeName == "Seagreen" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_SeaGreen, "Seagreen")
                                }

                                themeName == "Parrot Green" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_ParrotGreen, "Parrot Green")
                                }

                                themeName == "Rose Gold" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_RoseGold, "Rose Gold")
                                }

                                themeName == "Olive Green" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_OliveGreen, "Olive Green")
                                }

                                themeName == "Brown" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Brown, "Brown")
                                }

                                themeName == "Peacock Blue" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_PeacockBlue, "Peacock Blue")
                                }

                                themeName == "Onion" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Onion, "Onion")
                                }

                                themeName == "Bittersweet" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_BitterSweet, "Bittersweet")
                                }

                                themeName == "Slate Green" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_SlateGreen, "Slate Green")
                                }

                                themeName == "Midnight Indigo" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_MidnightIndigo, "Midnight Indigo")
                                }

                                themeName == "Rustic Bronze" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_RusticBronze, "Rustic Bronze")
                                }

                                themeName == "Maroon" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Maroon, "Maroon")
                                }

                                themeName == "Salmon" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Salmon, "Salmon")
                                }

                                themeName == "Navy Blue" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_NavyBlue, "Navy Blue")
                                }

                                themeName == "French Rose" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_FrenchRose, "French Rose")
                                }

                                themeName == "Pavlova" -> {
                                    Common.setTheme(contextt, R.style.AppTheme_Pavlova, "Pavlova")
                                }

                                else -> {
                                    // Any name not listed above, including null, saves the Default
                                    // style under the name "Default".
                                    Common.setTheme(contextt, R.style.AppTheme, "Default")
                                }
                            }

                            // Order matters: the loader closes first, then dismiss() fires the
                            // shadow-hiding listener, and only then is the restart posted.
                            dismissProgressLoader()
                            dismiss()
                            // The restart is posted to the main looper with a 1000 ms delay, so it
                            // runs after this click handler and the dismissals have finished.
                            Handler(Looper.getMainLooper()).postDelayed({
                                try {
                                    // context is the dialog's context, captured at construction,
                                    // so it is still usable here after the dialog has been
                                    // dismissed.
                                    Common.startDashboardAsFreshInstance(context, true)
                                }catch (e: Exception){
                                    Log.e("exceptioninswitch", e.message.toString())
                                }
                            },1000)
                        } catch (e: Exception) {
                            // Catches failures from Common.setTheme or dialog calls; the loader
                            // may still be showing if the exception came before
                            // dismissProgressLoader.
                            Log.e("exceptioninswitch 2", e.message.toString())
                        }
                    }
                } catch (e: Exception) {

                }
            }

            // Cancel only closes the dialog; no theme is saved and no restart is scheduled.
            btnCancel?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Any exception in this block stops the remaining binding for the row; for example, a color
     * string Color.parseColor cannot parse skips the tick, click and focus setup.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            // Captured per bind so the click lambda below uses this row's name even after the
            // holder is recycled for another position.
            val themeName = itemsList?.get(position)?.getThemeName()

            holder.tvTitle?.apply {
                text = itemsList?.get(position)?.getThemeName().toString()
            }

            holder.container?.apply {
                setBackgroundColor(Color.parseColor(itemsList?.get(position)?.getThemeColor()))
            }

            // INVISIBLE rather than GONE keeps the tick's space, so rows with and without a tick
            // line up; e.g. with positionToSelect 2 only the third row shows it.
            if (position == positionToSelect){
                holder.ivTick?.apply {
                    visibility = View.VISIBLE
                }
            } else {
                holder.ivTick?.apply {
                    visibility = View.INVISIBLE
                }
            }

            // Clicking only opens the confirmation; the theme changes only if Restart is pressed
            // there.
            holder.llCcontainer?.setOnClickListener {
                showConfirmationDialog(themeName)
            }

            // A new listener bound to this holder replaces the one from any earlier bind, so focus
            // colors apply to the holder's current views.
            holder.llCcontainer?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
        } catch (e: Exception) { }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_themes_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up the row's views once per holder so onBindViewHolder does not search the view tree
     * on each bind.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var ivTick: ImageView? = null
        var tvTitle: TextView? = null
        var container: View? = null
        var llCcontainer: ConstraintLayout? = null

        init {
            ivTick = itemView.findViewById(R.id.iv_tick)
            tvTitle = itemView.findViewById(R.id.tv_title)
            container = itemView.findViewById(R.id.container)
            llCcontainer = itemView.findViewById((R.id.ll_container))
        }
    }

    /**
     * On focus the tick is tinted white with SRC_IN and the title turns white; on focus loss both
     * return to the theme-dependent gray.
     */
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder?, var position: Int) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    holder?.ivTick?.setColorFilter(
                        ResourcesCompat.getColor(contextt.resources, R.color.white, null),
                       PorterDuff.Mode.SRC_IN
                    )
                    holder?.tvTitle?.setTextColor(ResourcesCompat.getColor(contextt.resources, R.color.white, null))
                } catch (e: Exception) {

                }
            } else {
                val colorGray = Common.getColorAccordingToTheme(
                    contextt,
                    R.color.appColorGray
                )
                holder?.tvTitle?.setTextColor(colorGray)
                // The single-argument setColorFilter uses PorterDuff SRC_ATOP mode, unlike the
                // SRC_IN mode used when focused.
                holder?.ivTick?.setColorFilter(colorGray)
            }
        }
    }

    /**
     * Nested rather than inner, so it has no access to adapter state and needs only an Activity
     * and a message.
     */
    class CustomDialogProgressLoader(c: Activity, val message: String) :
        Dialog(c) {

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val progressMessage = findViewById<TextView>(R.id.progress_message)
            // An empty message leaves whatever text the layout's progress_message view already
            // has.
            if (message.isNotEmpty() || message != "") {
                progressMessage.text = message
            }
        }
    }
}
