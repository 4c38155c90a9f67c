/*
 * Hands DpadRecyclerView smooth scrolls the injected LinearInterpolator and a fixed duration of
 * 160; both callbacks ignore their position and delta arguments, so every scroll behaves alike.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class CategorySmoothScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(position: Int, delta: Int): Interpolator {
        return linearInterpolator
    }

    override fun configSmoothScrollByDuration(position: Int, delta: Int): Int {
        return 160
    }
}
