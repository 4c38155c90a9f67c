package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.databinding.SmartersPlayerIjkLiveTvBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {


    // Animates and restyles a view according to its tag when focus changes.
    inner class OnFocusChangeAccountListener(private val view: View?) :
        View.OnFocusChangeListener {
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val targetAlpha: Float = if (hasFocus) 0.6f else 0.5f
                val anim = ObjectAnimator.ofFloat(
                    view, "alpha",
                    targetAlpha
                )
                anim.setDuration(150).start()
            }
        }

        private fun performScaleXAnimation(amount: Float) {
            // Given a single value, ObjectAnimator starts from the property's current value. A
            // blur that arrives mid-animation therefore shrinks from wherever the grow had
            // reached.
            ObjectAnimator.ofFloat(view, "scaleX", amount).setDuration(150).start()
        }

        private fun performScaleYAnimation(amount: Float) {
            ObjectAnimator.ofFloat(view, "scaleY", amount).setDuration(150).start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Views whose tag is not listed get no change on focus or on blur.
            if (hasFocus) {
                // The tag is read from the constructor's view, but the background is set on v, the
                // view the framework reports. If the listener is attached to a different view, one
                // view's tag decides how the other is styled. Tags match only the String "1", so
                // an Integer tag of 1 never equals it.
                if (view != null && view.tag != null && view?.tag == "1") {
                    v.setBackgroundResource(R_2.drawable.icon_shadow_focused)
                    // Focus scales the view to 1.08, so a 100 px wide tile grows to 108 px over
                    // 150 ms. Blur animates it back to 1.
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    // binding may still be null here. The panel toggle is then skipped, but the
                    // background and scale changes above still apply.
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk != null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llBack != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility =
                                View.VISIBLE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "2") {
                    v.setBackgroundResource(R_2.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    // Tag 2 shows the audio and subtitle panel only while it holds focus. Blur
                    // sets the panel back to GONE.
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk!= null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility =
                                View.VISIBLE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "3") {
                    v.setBackgroundResource(R_2.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                } else if (view != null && view.tag != null && view?.tag == "4") {
                    // Tags 4 to 7, 13, 14 and 44 only swap their background to icon_shadow_light.
                    // They never scale.
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "5") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "6") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "7") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "9") {
                    v.setBackgroundResource(R_2.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                } else if (view != null && view.tag != null && view?.tag == "13") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "14") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "44") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow_light, null
                    )
                }
            } else {
                // This undoes tag 1's focus styling: the shadow returns to icon_shadow, the scale
                // returns to 1, and the back panel is removed from layout with GONE.
                if (view != null && view.tag != null && view?.tag == "1") {
                    v.background = ResourcesCompat.getDrawable(
                        resources, R_2.drawable.icon_shadow,
                        null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk!= null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llBack != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility = View.GONE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "2") {
                    v.background = ResourcesCompat.getDrawable(
                        resources, R_2.drawable.icon_shadow,
                        null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk!= null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility =
                                View.GONE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "3") {
                    v.background = ResourcesCompat.getDrawable(
                        resources, R_2.drawable.icon_shadow,
                        null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                } else if (view != null && view.tag != null && view?.tag == "4") {
                    // Setting null removes the light shadow set on focus and leaves no background
                    // at all. Tags 1, 2, 3 and 9 instead return to icon_shadow.
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "5") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "6") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "7") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "9") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R_2.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                } else if (view != null && view.tag != null && view?.tag == "13") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "14") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "44") {
                    v.background = null
                }
            }
        }
    }

    /**
     * This stays nullable, and every use inside the focus listener guards against null.
     */
    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null

}
