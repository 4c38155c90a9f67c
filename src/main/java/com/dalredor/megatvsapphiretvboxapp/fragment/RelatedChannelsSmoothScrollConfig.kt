/*
 * Gives every smooth scroll of a DpadRecyclerView the supplied linear interpolator and a fixed
 * duration, ignoring the scroll distances dx and dy.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RelatedChannelsSmoothScrollConfig(private val linearInterpolator : LinearInterpolator) :DpadRecyclerView.SmoothScrollByBehavior{
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return linearInterpolator
    }
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        return 200
    }
}
