/*
 * Sets up a horizontal, D-pad-driven cast row and its scrolling, where each smooth scroll uses the
 * given interpolator and a fixed 200 ms duration, whatever its distance. showCasts installs the
 * layout manager, the scroll behaviour and the adapter, then makes the row visible.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredor.megatvsapphiretvboxapp.adapter.CastAndCrewAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBCastsCallback
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class CastImagesScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return linearInterpolator
    }

    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        return 200
    }
}

/** A details screen's cast row: lists the cast of a TMDB credits reply and shows it; without cast it stays hidden. */
internal fun DpadRecyclerView.showCasts(tmdbCastsCallbacks: TMDBCastsCallback?, context: Context?) {
    val casts = tmdbCastsCallbacks?.cast
    // Covers both a null reply and an empty cast list. The early return leaves the layout manager,
    // adapter and visibility exactly as they were before the call.
    if (casts.isNullOrEmpty()) return
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    setSmoothScrollBehavior(CastImagesScrollConfig(LinearInterpolator()))
    // The adapter is built from this cast list, so later changes to the reply object are not
    // reapplied here.
    adapter = CastAndCrewAdapter(casts, context, false, "")
    visibility = View.VISIBLE
}
