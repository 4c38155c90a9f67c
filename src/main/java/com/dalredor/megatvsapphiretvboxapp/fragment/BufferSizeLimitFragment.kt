/*
 * Shows a D-pad-navigable list of fixed buffer-size choices and selects the one saved in the
 * hosting SettingsActivity's shared preferences. onCreateView inflates the binding and builds the
 * list, adapter and scrolling behaviour once. requestFocusFirstItem later re-reads the saved
 * value, finds its index again, and moves focus and selection there. Both paths cast the context
 * to SettingsActivity and force-unwrap the stored value, so the fragment only works inside that
 * activity. The back icon fades in or out over 300 ms.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.BufferSizeLimitAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentBufferSizeLimitBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment

class BufferSizeLimitFragment : Fragment() {

    private var binding: FragmentBufferSizeLimitBinding? = null
    private var adapterBufferSizeLimit: BufferSizeLimitAdapter? = null

    private val list = ArrayList<Int>()
    private var bufferSize = 0
    /**
     * Index in list of the saved buffer size. If the saved value is not one of the choices, the
     * search leaves it unchanged, so it stays 0 (the entry 1) or keeps an earlier match. For
     * example, a saved 20 gives index 6.
     */
    private var positionToSelect = 0

    private fun setBufferSizeAdapter() {
        bufferSize = (context as SettingsActivity).sharedPrefs?.getInt(
            AppConst.LOGIN_PREF_BUFFER_SIZE,
            AppConst.defaultBufferSize
        )!!
        // Cleared first so that a second call does not append the choices twice.
        list.clear()
        list.add(1)
        list.add(2)
        list.add(3)
        list.add(4)
        list.add(5)
        list.add(10)
        list.add(20)
        list.add(30)
        list.add(40)
        list.add(50)
        list.add(100)

        // Linear search where the first match wins. For example, a saved 40 gives positionToSelect
        // 8.
        for (i in 0 until list.size) {
            if (list[i] == bufferSize) {
                positionToSelect = i
                break
            }
        }

        adapterBufferSizeLimit = BufferSizeLimitAdapter(requireContext(), list, positionToSelect)
        binding?.let {
            it.rvBufferSize?.apply {
                // Lays out extra items at the start, half the list's width deep, so entries before
                // the selected one already exist when scrolling back; the end gets no extra space.
                setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return binding?.rvBufferSize?.width!! / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })
            }
        }
        val density = binding?.rvBufferSize?.context?.resources?.displayMetrics!!.density
        val p = Common.convertPixeltoDp(0, requireContext())
        // Aligns the selected item to the parent at fraction 0.5 from the minimum edge, offset by
        // p, so the selection is kept mid-list rather than at an edge.
        val verticalAlignment =
            ParentAlignment(ParentAlignment.Edge.MIN, p, 0.5f, true, false)
        binding?.rvBufferSize?.setParentAlignment(
            verticalAlignment,
            true
        )

        val interpolator = LinearInterpolator()
        // Every smooth scroll runs linearly for a fixed 200 ms, whatever the scroll distance.
        binding?.rvBufferSize?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return interpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 200
            }
        })

        binding?.rvBufferSize?.setHasFixedSize(true)
        // With both directions disallowed, a D-pad press past the first or last item keeps focus
        // in the list.
        binding?.rvBufferSize?.setFocusOutAllowed(
            false, false
        )

        binding?.rvBufferSize?.adapter = adapterBufferSizeLimit

        binding?.rvBufferSize?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {

            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBufferSizeLimitBinding.inflate(inflater, container, false)
        setBufferSizeAdapter()
        return binding?.root
    }

    fun requestFocusFirstItem() {
        showBackNavigation()

        // Re-read because the preference may have changed since the view was created. The adapter
        // still holds its original index; only the view's selection is updated here.
        bufferSize = (context as SettingsActivity).sharedPrefs?.getInt(
            AppConst.LOGIN_PREF_BUFFER_SIZE,
            AppConst.defaultBufferSize
        )!!
        for (i in 0 until list.size) {
            if (list[i] == bufferSize) {
                positionToSelect = i
                break
            }
        }

        // The view takes focus before the selection is set, so the selected item is the one that
        // ends up focused.
        binding?.rvBufferSize?.requestFocus()
        binding?.rvBufferSize?.setSelectedPosition(positionToSelect)
    }

    /**
     * Always starts from alpha 0, so calling this while the icon is already visible makes it blink
     * out and fade back in.
     */
    fun showBackNavigation() {
        val animator =
            ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        animator.duration = 300
        animator.start()
    }

    fun hideBackNavigation() {
        val animator =
            ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        animator.duration = 300
        animator.start()
    }
}
