/*
 * Gives smooth scrolls a fixed duration of 60, shorter than the 160 used by
 * CategorySmoothScrollConfig, and builds a new LinearInterpolator on every call rather than
 * reusing one.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class ChannelsSmoothScrollConfig : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(position: Int, delta: Int): Interpolator {
        return LinearInterpolator()
    }

    override fun configSmoothScrollByDuration(position: Int, delta: Int): Int {
        return 60
    }
}
