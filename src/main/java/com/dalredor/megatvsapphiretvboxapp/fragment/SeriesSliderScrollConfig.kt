/*
 * Smooth scrolling for DpadRecyclerView that uses the supplied linear interpolator and a fixed
 * duration.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SeriesSliderScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator = linearInterpolator
    /**
     * The duration is 180 ms for any dx and dy.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int = 180
}
