/*
 * Gives the related-movies row linear smooth scrolls that always last 200 ms. A short scroll and a
 * long scroll therefore take the same time.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

/**
 * The caller supplies the interpolator, and the same instance is returned for every scroll.
 */
class RelatedMoviesScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return linearInterpolator
    }

    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        return 200
    }
}
