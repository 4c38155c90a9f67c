/*
 * Gives every DpadRecyclerView smooth scroll the supplied linear interpolator and a fixed duration
 * of 150, ignoring the scroll distances dx and dy.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class MoviesRecyclerviewScrollConfig(private val interpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(
        dx: Int,
        dy: Int
    ): Interpolator {
        return interpolator
    }

    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        return 150
    }

}
