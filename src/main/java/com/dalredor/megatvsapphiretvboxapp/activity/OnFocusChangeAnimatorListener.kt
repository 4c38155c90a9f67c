/*
 * Clears the poster palette view's background when an animation ends, but only while the
 * activity's binding is present.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class OnFocusChangeAnimatorListener(private val activity: ViewAllVODActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.binding?.let {
            it.posterBGColorPalleteView?.background = null
        }
    }
}
