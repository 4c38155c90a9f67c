package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.core.content.res.ResourcesCompat
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Focus listeners below are inner classes so they can read and write this activity's fields;
 * boxIDToMuteUnmute holds the last focused video box, 1 to 4, and keeps it after focus leaves.
 */
class MultiScreenIJKActivity : BaseActivity() {

    var context: Context? = null
    private var maxConnectionsInTestline = 0
    private var viewDialogShadow: View? = null
    private var boxIDToMuteUnmute = 0

    /**
     * Reads maxConnectionsInTestline when onCreate runs, so set that field before showing the
     * dialog.
     */
    inner class CustomDialogMaxConnectionsReached(c1: Activity) :
        Dialog(c1) {
        private val c: Activity
        var tvBtn: TextView? = null
        var btnOk: LinearLayout? = null
        var tvMaxConnectionLimit: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The layout must be set first, or the findViewById calls below return null.
            setContentView(R.layout.custom_layout_max_connections_reached)
            btnOk = findViewById<LinearLayout>(R.id.btn_ok)
            tvMaxConnectionLimit = findViewById<TextView>(R.id.tv_max_connection_limit)
            tvBtn = findViewById<TextView>(R.id.tv_ok)
            if (tvMaxConnectionLimit != null) {
                // The limit is passed as text, so 0 is shown as "0" rather than being hidden.
                tvMaxConnectionLimit!!.text = getString(
                    R.string.max_connections_available,
                    getString(R.string.max_connections),
                    maxConnectionsInTestline.toString()
                )

            }
            if (btnOk != null) {
                // The listener goes on before requestFocus so the initial focus already fires it
                // and whitens the OK text.
                btnOk!!.onFocusChangeListener = OnFocusChangeAccountListener()
            }
            if (btnOk != null) {
                btnOk!!.requestFocus()
            }
            if (btnOk != null) {
                btnOk!!.setOnClickListener{
                    // The shadow view is hidden here before dismissing.
                    if(viewDialogShadow!=null){
                        viewDialogShadow?.visibility = View.GONE
                    }
                    dismiss()
                }
            }
        }

        init {
            c = c1
        }

        /**
         * Only a view tagged "btn_ok" is restyled; any other tag is ignored. Every exception is
         * swallowed, leaving the text colour as it was.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        if (view != null && view.tag == "btn_ok") {
                            //make layout's text white
                            if (tvBtn != null) tvBtn!!.setTextColor(
                                ResourcesCompat.getColor(
                                    this@CustomDialogMaxConnectionsReached.context.resources,
                                    R.color.white, null
                                )
                            )
                        }
                    } else {
                        // The theme colour is looked up even when the tag check below fails.
                        val primaryColor: Int = Common.getColorAccordingToTheme(
                            this@CustomDialogMaxConnectionsReached.context, R.attr.text_color
                        )
                        if (view != null && view.tag == "btn_ok") {
                            //make layout's text the theme color
                            if (tvBtn != null) tvBtn!!.setTextColor(primaryColor)

                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

    }

    /**
     * Scales the view given to the constructor, not viewToFocus, so one listener can enlarge a
     * different view from the one that took focus. For example, 1.2 grows it by 20% over 300 ms.
     */
    inner class OnFocusChangeListenerMultiScreenChooserPopup(private val view: View?) :
        View.OnFocusChangeListener {
        override fun onFocusChange(viewToFocus: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    performScaleXAnimation(1.2f, view)
                    performScaleYAnimation(1.2f, view)
                } catch (ignored: Exception) {
                }
            } else {
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
            }
        }


        private fun performScaleXAnimation(x: Float, view: View?) {

            // With a single target value, ObjectAnimator starts from the current scale, so a quick
            // focus change reverses from mid-animation instead of jumping.
            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", x)
            scaleX.duration = 300L
            scaleX.start()
        }


        private fun performScaleYAnimation(y: Float, view: View?) {

            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", y)
            scaleY.duration = 300L
            scaleY.start()
        }


    }

    /**
     * Branches on the tag of the view given to the constructor. Tags are compared with "=="
     * against strings, so a tag set as the Int 1 matches nothing here.
     */
    inner class OnFocusChangeListenerMain(private val view: View?) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(viewToFocus: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // Tags app_video_box_1 to 4 select the box for muteUnmute. Tags "1" to "3" and
                    // "9" get the focused shadow and grow 8%. Tags "4" to "7", "13", "14" and "44"
                    // get the light shadow without scaling. Any other tag does nothing.
                    if (view != null && view.tag != null) {
                        if (view.tag == "app_video_box_1") {
                            // The field is stored before the call, so it already holds the new box
                            // while muteUnmute runs.
                            boxIDToMuteUnmute = 1
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view.tag == "app_video_box_2") {
                            boxIDToMuteUnmute = 2
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view.tag == "app_video_box_3") {
                            boxIDToMuteUnmute = 3
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view.tag == "app_video_box_4") {
                            boxIDToMuteUnmute = 4
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view != null && view.tag != null && view.tag == "1" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && view.tag == "2" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && view.tag == "3" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && view.tag == "4" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "5" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "6" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "7" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "8" ) {
                            // tag "8" keeps its background on focus

                        }else if (view != null && view.tag != null && view.tag == "9" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && (view.tag == "10" || view.tag == "11" || view.tag == "12") ) {
                            // tags "10" to "12" keep their background on focus

                        }else if (view != null && view.tag != null && view.tag == "13" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "14" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "44" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }
                    }
                } catch (ignored: Exception) {
                }
            } else {
                // Focus loss reverses the gain styles. Tags "1" to "3" and "9" go back to
                // icon_shadow at scale 1.0. The light-shadow tags lose their background entirely
                // (null). Video box tags have no branch, so boxIDToMuteUnmute stays set and
                // muteUnmute is not called.
                if (view != null && view.tag == "1") {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && view.tag == "2" ) {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && view.tag == "3" ) {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && view.tag == "4" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "5" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "6" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "7" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "8" ) {
                    // tag "8" keeps its background on focus loss

                }else if (view != null && view.tag != null && view.tag == "9" ) {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && (view.tag == "10" || view.tag == "11" || view.tag == "12") ) {
                    // tags "10" to "12" keep their background on focus loss

                }else if (view != null && view.tag != null && view.tag == "13" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "14" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "44" ) {
                    view.background = null

                }
            }
        }

        /**
         * Scale animations here and in the popup listener both run for 300 ms, so growing and
         * shrinking take the same time.
         */
        private fun performScaleXAnimation(x: Float) {

            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", x)
            scaleX.duration = 300L
            scaleX.start()
        }
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if(hasFocus){
                val x1 = if (hasFocus) 0.6f else 0.5f
                val ALPHA = ObjectAnimator.ofFloat(view, "alpha", x1)
                ALPHA.duration = 150L
                ALPHA.start()

            }

        }


        private fun performScaleYAnimation(y: Float) {

            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", y)
            scaleY.duration = 300L
            scaleY.start()
        }


    }

}
