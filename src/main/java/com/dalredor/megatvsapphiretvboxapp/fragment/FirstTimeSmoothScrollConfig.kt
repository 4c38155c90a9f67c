/*
 * Smooth-scroll behavior for a DpadRecyclerView. The duration grows with scroll distance up to a
 * cap, and each scroll eases in and out with an accelerate-decelerate curve.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlin.math.abs

class FirstTimeSmoothScrollConfig : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        val distance = abs(dx + dy)
        // For example, dx 1000 and dy 0 give 100 + 200 = 300 ms. The 500 ms cap is reached at a
        // distance of 2000.
        val duration = (100 + distance * 0.2).toInt()

        return duration.coerceAtMost(500)
    }

    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return AccelerateDecelerateInterpolator()
    }

}
