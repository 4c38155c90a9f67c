/*
 * Sets how the series DpadRecyclerView animates scrollBy calls: linear easing over a fixed,
 * shorter time.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SeriesSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator = linearInterpolator

    /**
     * Returns 150 ms whatever dx and dy are, so short and long scrolls take the same time.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int = 150
}
