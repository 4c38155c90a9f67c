package com.dalredor.megatvsapphiretvboxapp.utils

import H.h_2
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog

import n1.g_2
import o7.t0_2

import y1.s_2

object Common {
    ////////////////////////////////////////////////////////////////////////
    /////////  START ---------> Coroutines Block  ---------> START /////////
    ////////////////////////////////////////////////////////////////////////
    private var globalScopeJob: t0_2? = null

    private var sourceRefEPG: String? = null
    ////////////////////////////////////////////////////////////////////////
    /////////  END ---------> Coroutines Block  ---------> END /////////////
    ////////////////////////////////////////////////////////////////////////

    class CustomDialogExitApp(
        private val c: Activity,
        private val callback: OnBackClickListenerFromDialog,
    ) : Dialog(c) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R_2.layout.custom_layout_exit_app)

            btnExit = findViewById(R_2.id.btn_exit)
            btnCancel = findViewById(R_2.id.btn_cancel)
            tvPositiveButton = findViewById(R_2.id.tv_positive_button)
            tvNegativeButton = findViewById(R_2.id.tv_negative_button)

            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            // Initial focus goes to exit, which fires the focus listener and whitens its label at
            // once.
            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                // Any exception while stopping the job is swallowed, so the exit callback below is
                // still scheduled.
                try {
                    // Stop a running EPG job and mark its source as failed before exiting
                    if (getGlobalScopeJob() != null) {
                        // Only a job that is still active is cancelled and has its source marked
                        // failed. A finished job's EPG status is left as it is.
                        if (getGlobalScopeJob()?.isActive!!) {
                            getGlobalScopeJob()?.cancel()
                            // With a null or empty source reference the job is cancelled, but no
                            // status is changed.
                            if (!getSourceRefEPG().isNullOrEmpty()) {
                                makeEPGStatusFailed(getSourceRefEPG()!!)
                            }
                        }
                    }
                } catch (e: Exception) {

                }
                // The exit callback runs 500 ms later on the main looper, after the job cancel and
                // status update above. This dialog does not dismiss itself on exit.
                Handler(Looper.getMainLooper()).postDelayed({
                    callback.onPositiveButtonClickedFromDialog()
                }, 500)
            }

            // Cancel notifies the callback before dismissing, while the dialog is still showing.
            btnCancel?.setOnClickListener {
                callback.onCancelButtonClickedFromDialog()
                dismiss()
            }
        }

        /**
         * The focused button's label turns white and an unfocused one takes the theme color. Views
         * are matched by their tags "btn_exit" and "btn_cancel", so a view with another tag is
         * left unchanged.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                h_2.d(
                                    context.resources,
                                    R_2.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                h_2.d(
                                    context.resources,
                                    R_2.color.white,
                                    null
                                )
                            )
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        // The theme color is read before the tag check and is applied only to a
                        // tagged button.
                        val color = getColorAccordingToTheme(context, J2.a_2.i)
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    class CustomDialogProgressLoader(c: Activity, val message: String) : Dialog(c) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R_2.layout.custom_progress_loader)

            val tvMessage = findViewById<TextView>(R_2.id.progress_message)
            // An empty message keeps whatever text the layout already defines.
            if (message.isNotEmpty() || message != "") {
                tvMessage.text = message
            }
        }
    }

    class CustomDialogPushNotificationData(
        private val c: Activity,
        private val intentTitle: String,
        private val intentMessage: String,
        private val intentImageUrl: String
    ) : Dialog(c, R_2.style.CustomDialogPushNotifications) {
        private var btnDismiss: LinearLayout? = null
        private var tvDismiss: TextView? = null
        private var tvTitle: TextView? = null
        private var tvMessage: TextView? = null
        private var ivImage: ImageView? = null
        private var loader: ProgressBar? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R_2.layout.custom_layout_push_notification_content)

            btnDismiss = findViewById(R_2.id.btn_dismiss)
            tvDismiss = findViewById(R_2.id.tv_dismiss)
            tvTitle = findViewById(R_2.id.container_title)
            tvMessage = findViewById(R_2.id.notification_message)
            ivImage = findViewById(R_2.id.notification_image)
            loader = findViewById(R_2.id.loader)
            // The loader stays hidden unless an image URL is given below.
            loader?.visibility = View.GONE

            btnDismiss?.onFocusChangeListener = OnFocusChangeAccountListener()

            try {
                // This shadow is shown only for BaseActivity hosts. The dismiss button hides it
                // again.
                if (c is BaseActivity) {
                    c.showShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {

            }

            tvTitle?.text = intentTitle
            // The movement method lets links in the HTML-derived message respond to clicks.
            tvMessage?.movementMethod = LinkMovementMethod.getInstance()
            tvMessage?.text = getTextSequenceFromHTML(intentMessage)
            try {
                // With an empty image URL the image view is removed and only the text is shown.
                if (intentImageUrl != "") {
                    loader?.visibility = View.VISIBLE
                    ivImage?.apply {
                        val imageLoader: g_2 = n1.a_2.a(this.context)
                        val requestBuilder = y1.h_2.a_2(this.context).e(intentImageUrl).r(this)
                        requestBuilder.p(z1.h_2.FILL)
                        requestBuilder.d(750)
                        requestBuilder.b(false)
                        requestBuilder.a(true)
                        requestBuilder.i(object : y1.h_2.b_2 {
                            override fun onCancel(request: y1.h_2) {
                                super.onCancel(request)
                            }

                            override fun onError(request: y1.h_2, result: y1.f_2) {
                                super.onError(request, result)
                                // The failure handling is posted to the main looper. On error the
                                // loader and image are hidden and focus moves to the dismiss
                                // button, so the dialog stays usable with only the text.
                                val runnable = Runnable {
                                    try {
                                        loader?.visibility = View.GONE
                                        ivImage?.visibility = View.GONE
                                        btnDismiss?.requestFocus()
                                    } catch (e: Exception) {
                                    }
                                }
                                Handler(Looper.getMainLooper()).post(runnable)
                            }

                            override fun onStart(request: y1.h_2) {
                                super.onStart(request)
                            }

                            // On success only the loader is hidden, and focus is left where it is.
                            override fun onSuccess(request: y1.h_2, result: s_2) {
                                super.onSuccess(request, result)
                                try {
                                    loader?.visibility = View.GONE
                                } catch (e: Exception) {
                                }
                            }
                        })
                        imageLoader.a(requestBuilder.c())
                    }
                } else {
                    ivImage?.visibility = View.GONE
                }
            } catch (e: Exception) {

            }

            // The notification fields are cleared and the shadow is hidden only for a BaseActivity
            // host, matching the shadow shown in onCreate. The dialog is dismissed for any host.
            btnDismiss?.setOnClickListener {
                try {
                    if (c is BaseActivity) {
                        AppConst.NOTIFICATION_TITLE = ""
                        AppConst.NOTIFICATION_MESSAGE = ""
                        AppConst.NOTIFICATION_IMAGE = ""
                        c.hideShadowBehindNotificationDialog()
                    }
                } catch (e: Exception) {
                }
                dismiss()
            }
        }

        /**
         * This follows the same focus pattern as the exit dialog, keyed on the tag "btn_dismiss".
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_dismiss") {
                            tvDismiss?.setTextColor(
                                h_2.d(
                                    context.resources,
                                    R_2.color.white,
                                    null
                                )
                            )
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        val color = getColorAccordingToTheme(context, J2.a_2.i)
                        if (v?.tag == "btn_dismiss") {
                            tvDismiss?.setTextColor(color)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

}
