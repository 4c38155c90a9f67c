/*
 * Gives ViewPager2 one TVArchiveFragment per entry in liveStreamCategories, and passes each
 * fragment its entry, the same EPG list and the opened channel's fields. createFragment caches
 * each fragment it builds by position. getFragmentAtPosition looks up the fragment the manager has
 * attached under "f" plus the item id and updates the cache, falling back to the cache when none
 * is attached.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dalredor.megatvsapphiretvboxapp.fragment.TVArchiveFragment
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo

import java.util.HashMap

class TVArchiveViewPagerAdapter(
    private val liveStreamCategories: ArrayList<String>?,
    private val liveStreamsEpgCallback: ArrayList<XMLTVProgrammePojo>,
    private val opened_stream_id: String,
    private val opened_num: String?,
    private val opened_channel_name: String?,
    private val opened_channel_icon: String?,
    private val opened_channel_id: String?,
    private val opened_channel_duration: String?,
    fa: FragmentActivity
) : FragmentStateAdapter(fa) {

    private var fragmentList : HashMap<Int,TVArchiveFragment> = HashMap<Int,TVArchiveFragment>()
    private val fragmentManager = fa.supportFragmentManager
    override fun getItemCount(): Int {
        return liveStreamCategories?.size ?: 0
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = TVArchiveFragment.newInstance(
            liveStreamCategories?.get(position),
            liveStreamsEpgCallback,
            opened_stream_id,
            opened_num,
            opened_channel_name,
            opened_channel_icon,
            opened_channel_id,
            opened_channel_duration,
            "frag-${position}",
            position
        )
        // The cache lets getFragmentAtPosition return a fragment that was created but is not yet
        // attached.
        fragmentList.put(position, fragment)
        return fragment
    }

    fun getFragmentAtPosition(position: Int): TVArchiveFragment {
        // "f" followed by the item id is the tag FragmentStateAdapter gives the fragments it adds;
        // by default the item id equals the position.
        val attached = fragmentManager.findFragmentByTag("f${getItemId(position)}") as? TVArchiveFragment
        if (attached != null) {
            fragmentList.put(position, attached)
            return attached
        }
        // Throws NullPointerException when the position was never created and nothing is attached
        // under its tag.
        return fragmentList.get(position)!!
    }
}
