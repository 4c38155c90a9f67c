package com.dalredor.megatvsapphiretvboxapp.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.FontSizeAdapterPlayer
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnFontSizeSelectionListener
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.OnViewHolderSelectedListener
import com.rubensousa.dpadrecyclerview.a_2
import H.h_2

/**
 * The non-null assertion throws if a null context is passed, before any field is set.
 */
class SmartersPlayerIJKCore(context: Context?) : FrameLayout(context!!), MediaController.MediaPlayerControl, View.OnClickListener {
    private var mAppContext: Context? = null
    private var fontSize: String? = null
    private var handler: Handler? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var negativeButton: Button? = null
    private var tv_sub_font_size: TextView? = null

    private fun hideAll() {

    }

    private fun onVolumeSlide(percent: Float) {

    }

    private fun endGesture() {

    }

    private fun touchListner() {

    }

    @SuppressLint("ResourceType", "InflateParams")
    fun AutoPlayNextPopup() {

    }

    /**
     * This always returns 0.
     */
    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Dialog for choosing the subtitle font size
     */
    inner class CustomDialogFontSize(private val c: Activity) : Dialog(c),
        OnFontSizeSelectionListener {

        private var btnSubmit: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var containerTop: TextView? = null
        private var fontSizeAdapterPlayer: FontSizeAdapterPlayer? = null
        var rvFontSize: DpadRecyclerView? = null
        private var selectedFontSize: String = ""

        /**
         * This is kept as the string "true" and becomes "false" on the first view holder selection
         * callback.
         */
        var isLoadedFirstTime: String = "true"

        private fun setupFontSizeRecyclerView(){
            // The extra start space equals the list's own height, so one screen of items is laid
            // out ahead of the start. It is 0 before the first layout.
            rvFontSize?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return rvFontSize?.height ?: 0
                }
            })
            val center = Common.convertPixeltoDp(35, mAppContext)
            val pivotConfig = a_2(a_2.b_2.MIN, center, 0.45f, true, false)
            rvFontSize?.d0(pivotConfig, true)
            val interpolator = LinearInterpolator()
            rvFontSize?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollBehavior {
                // UNDEFINED_DURATION lets RecyclerView work out the duration from the scroll
                // distance. Only the linear interpolator is overridden, and one instance is shared
                // across all scrolls.
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                    return interpolator
                }
            })

            rvFontSize?.setHasFixedSize(true)
            rvFontSize?.b0(false, true)
            rvFontSize?.c0(false, false)
            rvFontSize?.S(object : OnViewHolderSelectedListener {
                override fun onViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subPosition: Int
                ) {
                    isLoadedFirstTime = "false"
                }
            })


        }
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_player_font_size)

            containerTop = findViewById<View>(R.id.container_top) as TextView?

            btnSubmit = findViewById<View>(R.id.btn_submit) as LinearLayout?
            btnCancel = findViewById<View>(R.id.btn_cancel) as LinearLayout?
            rvFontSize = findViewById<DpadRecyclerView>(R.id.rv_font_size)

            // This must run before the adapter is built, because the adapter takes getFontSize()
            // below. If no size is stored, AppConst.defaultSubtitleFontSize is used.
            setFontSize(
                loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                    AppConst.defaultSubtitleFontSize
                )
            )



            setupFontSizeRecyclerView()

            // There are sixteen sizes, from 10 to 40 in steps of 2, passed as strings.
            val fontList = arrayListOf(
                "10",
                "12",
                "14",
                "16",
                "18",
                "20",
                "22",
                "24",
                "26",
                "28",
                "30",
                "32",
                "34",
                "36",
                "38",
                "40"
            )
            fontSizeAdapterPlayer = FontSizeAdapterPlayer(c, fontList, getFontSize(), this)

            rvFontSize?.setAdapter(fontSizeAdapterPlayer)



            // Each button points to itself on its outer side, so focus stays inside the button
            // pair. In RTL, pressing right from submit reaches cancel; in LTR, pressing left does.
            if (Common.isSelectedLocaleRTL(context)) {
                btnSubmit?.nextFocusRightId = R.id.btn_cancel
                btnSubmit?.nextFocusLeftId = R.id.btn_submit
                btnCancel?.nextFocusRightId = R.id.btn_cancel
                btnCancel?.nextFocusLeftId = R.id.btn_submit

            }else{
                btnSubmit?.nextFocusRightId = R.id.btn_submit
                btnSubmit?.nextFocusLeftId = R.id.btn_cancel
                btnCancel?.nextFocusRightId = R.id.btn_submit
                btnCancel?.nextFocusLeftId = R.id.btn_cancel
            }

            // The order is save, update the label, then dismiss. If an earlier step throws, the
            // exception is swallowed and the dialog stays open.
            btnSubmit?.setOnClickListener(View.OnClickListener { v ->
                try {
                    // selectedFontSize holds whatever the adapter last reported through
                    // onSelectedFontSize.
                    subtitleFontPref(selectedFontSize)
                    tv_sub_font_size?.setText(selectedFontSize)
                    dismiss()
                } catch (e: Exception) {

                }
            })


            btnCancel?.setOnClickListener(View.OnClickListener { v ->
                try {
                    dismiss()
                } catch (e: Exception) {

                }
            })


        }

        /**
         * This is the adapter's callback. It only records the choice, and nothing is saved until
         * submit is pressed.
         */
        override fun onSelectedFontSize(fontSize: String) {
            selectedFontSize = fontSize
        }

    }




    /**
     * All hooks default to no-ops, so a subclass overrides only the events it needs.
     */
    abstract class MovieListener {
        open fun onMovieStarted() {}
        open fun onMovieStopped() {}
        open fun onMovieMinimized() {}
    }

    inner class OnFocusChangeAccountListener(private val view: View?) :
        View.OnFocusChangeListener {
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val alphaAnim: Animator = ObjectAnimator.ofFloat(
                    view, "alpha",
                    if (hasFocus) 0.5f + if (hasFocus) 0.1f else 0f else 0.5f
                )
                // All focus animations use the same 150 ms duration.
                alphaAnim.duration = 150
                alphaAnim.start()
            }
        }

        private fun performScaleXAnimation(to: Float) {
            val scaleAnim: Animator = ObjectAnimator.ofFloat(view, "scaleX", to)
            scaleAnim.duration = 150
            scaleAnim.start()
        }

        private fun performScaleYAnimation(to: Float) {
            val scaleAnim: Animator = ObjectAnimator.ofFloat(view, "scaleY", to)
            scaleAnim.duration = 150
            scaleAnim.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // The tag is read from the wrapped view, but the background is set on v, the view
                // that received focus. A view tagged "2" gets no scale-up because of the early
                // return.
                if (view != null && view.tag != null && view.tag == "2") {
                    v.background = h_2.f(
                        resources,
                        R.drawable.selector_tracks_layout,
                        null
                    )
                    return
                } else {
                    performScaleXAnimation(1.12f)
                    performScaleYAnimation(1.12f)
                    // A view tagged "1" also switches the negative button's background, and loses
                    // that highlight again when focus leaves.
                    if (view != null && view.tag != null && view.tag == "1") {
                        if (negativeButton != null) {
                            negativeButton?.setBackgroundResource(R.drawable.back_btn_effect)
                        }
                    }
                }
            } else {
                if (view != null && view.tag != null && view.tag == "1") {
                    if (negativeButton != null) {
                        negativeButton?.setBackgroundResource(R.drawable.black_button_dark)
                    }
                }
                // Scale is always reset to 1 on focus loss, whatever the tag.
                performScaleXAnimation(1f)
                performScaleYAnimation(1f)
            }
        }
    }


    /**
     * This is a fluent helper. id() replaces the current view, and every later call does nothing
     * if that lookup returned null.
     */
    class Query(private val activity: Activity) {
        private var view: View? = null
        /**
         * The result is truncated toward zero. For example, 10 dp at density 1.5 gives 15 px, and
         * 1.3 dp at density 1.5 gives 1.95, which becomes 1 px.
         */
        fun dip2pixel(context: Context, dip: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.resources.displayMetrics
            ).toInt()
        }

        fun pixel2dip(context: Context, pixel: Float): Float {
            // The scale is densityDpi / 160. For example, at 480 dpi the scale is 3, so 90 px
            // gives 30 dp.
            val scale = context.resources.displayMetrics.densityDpi.toFloat() /
                    DisplayMetrics.DENSITY_DEFAULT
            return pixel / scale
        }

        fun id(handle: Int): Query {
            view = activity.findViewById(handle)
            return this
        }

        fun clicked(handler: View.OnClickListener?): Query {
            if (view != null && view != null) {
                view?.setOnClickListener(handler)
            }
            return this
        }

        fun text(cs: CharSequence?): Query {
            if (view != null && view is TextView) {
                (view as TextView).text = cs
            }
            return this
        }

        fun image(resId: Int): Query {
            if (view is ImageView) {
                (view as ImageView).setImageResource(resId)
            }
            return this
        }

        fun visible(): Query {
            if (view != null && view != null) {
                view?.visibility = VISIBLE
            }
            return this
        }

        fun visibility(visible: Int): Query {
            if (view != null && view != null) {
                view?.visibility = visible
            }
            return this
        }

        fun invisible(): Query {
            if (view != null && view != null) {
                view?.visibility = INVISIBLE
            }
            return this
        }

        fun gone(): Query {
            if (view != null && view != null) {
                view?.setVisibility(GONE)
            }
            return this
        }

        /**
         * Request focus for view
         */
        fun requestFocus(): Query {
            if (view != null && view != null) {
                view?.requestFocus()
            }
            return this
        }

        private fun size(width: Boolean, n: Int, dip: Boolean) {
            val view = view
            if (view != null) {
                var lp: ViewGroup.LayoutParams? = null
                if (view != null) {
                    lp = view.layoutParams
                }
                var pixel = n
                // Values of 0 or less skip conversion, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and
                // 0 pass through unchanged.
                if (n > 0 && dip) {
                    pixel = dip2pixel(this@Query.activity, n.toFloat())
                }
                if (width) {
                    if (lp != null) {
                        lp.width = pixel
                    }
                } else {
                    if (lp != null) {
                        lp.height = pixel
                    }
                }
                if (view != null) {
                    // Setting the params again, rather than only changing the field, makes the
                    // view request a new layout.
                    view.setLayoutParams(lp)
                }
            }
        }

        fun height(height: Int, dip: Boolean) {
            size(false, height, dip)
        }
    }
}
