/*
 * Makes each smooth scroll-by on a DpadRecyclerView use the supplied linear interpolator and a
 * fixed 150 ms duration, whatever the dx and dy distances.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SmoothScrollConfig(
    private val linearInterpolator: LinearInterpolator,
) : DpadRecyclerView.SmoothScrollByBehavior {

    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator = linearInterpolator

    /** Animation duration in milliseconds. */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int = 150
}
