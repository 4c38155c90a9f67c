/*
 * Smooth-scroll settings for a DpadRecyclerView that use the injected linear interpolator for
 * every scroll.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class ContinueWatchingMoviesSmoothScroll(
    private val linearInterpolator: LinearInterpolator
) : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return linearInterpolator
    }

    /**
     * The duration is a fixed 200 whatever the dx and dy distances.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        return 200
    }
}
