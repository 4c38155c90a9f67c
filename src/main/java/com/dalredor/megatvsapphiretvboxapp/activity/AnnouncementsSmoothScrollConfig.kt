/*
 * Gives DpadRecyclerView smooth scrolls the injected linear interpolator and a fixed duration,
 * whatever the scroll distance.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class AnnouncementsSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return linearInterpolator
    }

    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        // Duration in milliseconds; dx and dy are ignored.
        return 200
    }
}
