/*
 * Gives DpadRecyclerView its smooth scroll-by settings: the injected LinearInterpolator and a 150
 * ms duration, whatever the position or distance.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class LiveScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(position: Int, distance: Int): Interpolator? {
        return linearInterpolator
    }

    /**
     * The time is fixed, so a 300 px scroll moves at 2 px/ms and a 600 px scroll at 4 px/ms.
     */
    override fun configSmoothScrollByDuration(position: Int, distance: Int): Int {
        return 150
    }
}
