/*
 * Smooth scrolling for DpadRecyclerView with accelerate-decelerate easing and a duration that
 * grows with scroll distance, capped.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlin.math.abs

class OneTimeScrollConfig : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return AccelerateDecelerateInterpolator()
    }

    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        // Opposite signs cancel: dx=300, dy=-300 gives 0.
        val distance: Int = abs(dx + dy)
        // For example, 1000 gives 300 ms, and 2000 or more gives 500 ms.
        return (100 + distance * 0.2).toInt().coerceAtMost(500)
    }
}
