package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

/**
 * A callback used to configure [RecyclerView.smoothScrollBy].
 */
class LinearScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {

    /**
     * The interpolator will be applied before scrolling.
     */
    override fun configSmoothScrollByInterpolator(
        dx: Int,
        dy: Int
    ): Interpolator = linearInterpolator

    /**
     * The duration to be applied before scrolling.
     */
    override fun configSmoothScrollByDuration(
        dx: Int,
        dy: Int
    ): Int = 150

}
