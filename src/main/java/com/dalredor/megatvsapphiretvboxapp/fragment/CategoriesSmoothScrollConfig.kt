/*
 * Sets how DpadRecyclerView smooth-scrolls by a distance. Every such scroll uses the interpolator
 * passed in and lasts 150 ms, whatever dx and dy are.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

internal class CategoriesSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return linearInterpolator
    }

    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int = 150

}
