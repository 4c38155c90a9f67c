/*
 * Gives DpadRecyclerView a constant-speed smooth scroll: every scroll uses the supplied
 * LinearInterpolator and the same duration of 200, whatever the dx and dy distances are.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class EPGSourceFragmentRecyclerviewInterpolator(private val linearInterpolator: LinearInterpolator) :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(
                dx: Int,
                dy: Int,
            ): android.view.animation.Interpolator {
                return linearInterpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 200
            }
        }
