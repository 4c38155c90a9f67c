/*
 * Backs a ViewPager2 with a list of fragment instances added in order; page positions index
 * straight into that list.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class DashboardTVAdapter(fragmentManager: FragmentManager,lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager,lifecycle) {
    private val fragmentList = ArrayList<Fragment>()

    /**
     * Only appends; it sends no change notification to the pager.
     */
    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun getItemCount(): Int = fragmentList.size

    /**
     * Returns the stored instance rather than building a new one.
     */
    override fun createFragment(position: Int): Fragment = fragmentList[position]

    fun getItem(currentItem: Int): Fragment {
        return fragmentList[currentItem]
    }
}
