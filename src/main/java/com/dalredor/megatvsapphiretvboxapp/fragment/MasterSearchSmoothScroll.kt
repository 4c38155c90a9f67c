/*
 * Gives the master search's result rows one smooth-scroll behaviour: the interpolator passed in
 * and a fixed duration. The five subclasses add nothing, so every row scrolls alike while each
 * keeps its own type.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

/** Smooth scrolling of the master-search result rows: the given linear curve, 200 ms for any distance. */
open class MasterSearchSmoothScroll(
    private val linearInterpolator: LinearInterpolator
) : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator = linearInterpolator

    /**
     * The distance is ignored, so a short hop and a long jump both take 200 ms; the long one just
     * moves faster.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int = 200
}

class LiveRecyclerSmoothScroll(linearInterpolator: LinearInterpolator) : MasterSearchSmoothScroll(linearInterpolator)

class MoviesRecyclerSmoothScroll(linearInterpolator: LinearInterpolator) : MasterSearchSmoothScroll(linearInterpolator)

class SeriesRecyclerSmoothScroll(linearInterpolator: LinearInterpolator) : MasterSearchSmoothScroll(linearInterpolator)

class ProgramsSmoothScroll(linearInterpolator: LinearInterpolator) : MasterSearchSmoothScroll(linearInterpolator)

class ProgramChannelsSmoothScroll(linearInterpolator: LinearInterpolator) : MasterSearchSmoothScroll(linearInterpolator)
