/*
 * Shows one day's catch-up programmes for a channel in a D-pad list. newInstance packs the channel
 * fields, an EPG programme list and a page position into the arguments. onCreateView inflates the
 * binding, restores the position, loads a fade-in animation and calls setAdapter, which reads
 * those arguments back. setAdapter keeps the programmes whose reformatted start date equals the
 * category id string, builds the adapter and configures the DpadRecyclerView. onResume may fade
 * the layout in and reports this page's position to a hosting TVArchiveActivity; the
 * LiveStreamsInterface callbacks do nothing here.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.TVArchiveActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.TVArchiveProgramsAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSubTvCatchupBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.LiveStreamsInterface
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.io.Serializable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
/**
 * Implements LiveStreamsInterface only with empty callbacks, so any results delivered through that
 * interface are dropped.
 */
class TVArchiveFragment: Fragment(), LiveStreamsInterface {
    /**
     * Set only by newInstance and read only by showToast.
     */
    var fragmentTag: String? = null
    var fragmentPosition = 0
    /**
     * Set in onCreateView and cleared in onDestroyView, so every access goes through safe calls
     * and does nothing while no view exists.
     */
    private var binding: FragmentSubTvCatchupBinding? = null
    private var subTVCatchupAdapter: TVArchiveProgramsAdapter? = null
    private var fadeIn: Animation? = null
    /**
     * Holds a day string. A programme is listed only when its start date, formatted as "dd MMM
     * yyyy", is exactly equal to this value.
     */
    private var getActiveLiveStreamCategoryId: String? = null
    private var getActiveLiveStreamId: String? = null
    private var getActiveLiveStreamNum: String? = null
    private var getActiveLiveStreamName: String? = null
    private var getActiveLiveStreamIcon: String? = null
    private var getActiveLiveStreamChannelId: String? = null
    private var getActiveLiveStreamChannelDuration: String? = null

    /**
     * Called from setAdapter once the adapter exists. It adds spacing, layout, alignment, scroll
     * and focus settings, attaches the adapter and then selects nowPlayingPosition.
     */
    private fun setupRecyclerView(nowPlayingPosition: Int) {
        binding?.rvCatchup?.addItemDecoration(
            DpadLinearSpacingDecoration.create(
                binding?.rvCatchup!!.resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                binding?.rvCatchup!!.resources.getDimensionPixelOffset(R.dimen.edge_spacing_multiscreen_grid_cat)
            )
        )
        // Lays out extra items before the start, up to half the list's width, and none past the
        // end. For a 1200 px wide list this is 600 px.
        binding?.rvCatchup?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvCatchup?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        // Aligns the selected item at the parent's midpoint (ratio 0.5f, offset 0), with the MIN
        // edge as the reference edge.
        val strategy = ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.5f, false, false)
        binding?.rvCatchup?.setParentAlignment(strategy, true)
        val interpolator = LinearInterpolator()
        // Every smooth scroll runs linearly for 150 ms, whatever the dx and dy.
        binding?.rvCatchup?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                return interpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 150
            }
        })
        binding?.rvCatchup?.setHasFixedSize(true)
        // Focus may leave through the front of the list but not the back, and never out of either
        // side, following the library's front/back parameters.
        binding?.rvCatchup?.setFocusOutAllowed(true, false)
        binding?.rvCatchup?.setFocusOutSideAllowed(false, false)
        binding?.rvCatchup?.adapter = subTVCatchupAdapter

        binding?.rvCatchup?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
        // The filtered list can be empty even when the source list was not. Any exception from
        // selecting the position is swallowed.
        try {
            binding?.rvCatchup?.setSelectedPosition(nowPlayingPosition)
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Every value except the tag goes into the argument Bundle, so setAdapter and onCreateView
         * can read it back after the system recreates the fragment.
         */
        fun newInstance(
            category_id: String?,
            liveStreamEpgCallback: ArrayList<XMLTVProgrammePojo>?,
            opened_stream_id: String?,
            opened_num: String?,
            opened_channel_name: String?,
            opened_channel_icon: String?,
            opened_channel_id: String?,
            opened_channel_duration: String?,
            fragmentTagg: String,
            fragmentPosition: Int
        ): TVArchiveFragment {
            val fragment = TVArchiveFragment()
            val args = Bundle()
            args.putString("ACTIVE_LIVE_STREAM_CATEGORY_ID", category_id)
            args.putString("ACTIVE_LIVE_STREAM_ID", opened_stream_id)
            args.putString("ACTIVE_LIVE_STREAM_NUM", opened_num)
            args.putString("ACTIVE_LIVE_STREAM_NAME", opened_channel_name)
            args.putString("ACTIVE_LIVE_STREAM_ICON", opened_channel_icon)
            args.putString("ACTIVE_LIVE_STREAM_CHANNEL_ID", opened_channel_id)
            args.putString(
                "ACTIVE_LIVE_STREAM_CHANNEL_DURATION",
                opened_channel_duration
            )
            // The list must be an ArrayList to be stored as Serializable. A null list is stored as
            // null, and setAdapter then builds no adapter.
            args.putSerializable("LIVE_STREAMS_EPG", liveStreamEpgCallback)
            args.putInt("FRAGMENT_POSITION", fragmentPosition)
            fragment.arguments = args
            // The tag is a plain field, not an argument. When the system recreates the fragment it
            // falls back to null. The position is also kept in the arguments and read back.
            fragment.fragmentTag = fragmentTagg
            fragment.fragmentPosition = fragmentPosition
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSubTvCatchupBinding.inflate(
            inflater, container, false
        )
        // The argument wins over the field. The field's current value is only the default when the
        // key is absent.
        arguments?.let { fragmentPosition = it.getInt("FRAGMENT_POSITION", fragmentPosition) }
        // If loading the animation fails, fadeIn stays null and onResume's startAnimation call
        // falls into its own catch.
        try {
            //initialise animations
            fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in_2)
        } catch (e: Exception) {
        }
        // Runs before the root is returned, so the list has its adapter and settings before the
        // view is attached.
        setAdapter()
        return binding?.root
    }

    override fun onResume() {
        super.onResume()

        try {
            // A global flag decides whether each resume replays the fade-in on layout2.
            if (AppConst.shouldAnimateFragmentOnResume) {
                binding?.layout2?.startAnimation(fadeIn)
            }
        } catch (_: Exception) {

        }

        try {
            // Tells the hosting activity which page is visible, using the position restored from
            // the arguments.
            if (context is TVArchiveActivity) {
                (context as TVArchiveActivity?)!!.currentlySelectedPage = fragmentPosition
            }
        } catch (_: Exception) {

        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Moves the selection back to the first item. It does nothing once the view is destroyed, and
     * any selection error is ignored.
     */
    fun resetFocusOnFirstItemRecyclerview() {
        try {
            binding?.rvCatchup?.setSelectedPosition(0)
        } catch (_: Exception) {}
    }


    /**
     * Runs on each onCreateView. It rebuilds the filtered list and the adapter from the arguments
     * every time the view is created.
     */
    fun setAdapter() {
        if (arguments != null) {
            getActiveLiveStreamCategoryId = requireArguments().getString("ACTIVE_LIVE_STREAM_CATEGORY_ID")
            getActiveLiveStreamId = requireArguments().getString("ACTIVE_LIVE_STREAM_ID")
            getActiveLiveStreamNum = requireArguments().getString("ACTIVE_LIVE_STREAM_NUM")
            getActiveLiveStreamName = requireArguments().getString("ACTIVE_LIVE_STREAM_NAME")
            getActiveLiveStreamIcon = requireArguments().getString("ACTIVE_LIVE_STREAM_ICON")
            getActiveLiveStreamChannelId = requireArguments().getString("ACTIVE_LIVE_STREAM_CHANNEL_ID")
            getActiveLiveStreamChannelDuration = requireArguments().getString("ACTIVE_LIVE_STREAM_CHANNEL_DURATION")

            // Both branches make the same call, so the result does not depend on the SDK level.
            val serializable: Serializable?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                serializable = requireArguments().getSerializable("LIVE_STREAMS_EPG")
            } else {
                serializable = requireArguments().getSerializable("LIVE_STREAMS_EPG")
            }
            // Needs both the category id and the programme list. If either is missing, no adapter
            // is made and the list stays empty.
            if (getActiveLiveStreamCategoryId != null && serializable != null) {
                // Unchecked cast of the stored list. Elements are typed nullable, but the loop
                // dereferences each one with !!.
                val xmltvProgrammePojo = serializable as ArrayList<XMLTVProgrammePojo?>

                // Keep only the programmes whose start date matches the selected day
                val catchup = java.util.ArrayList<XMLTVProgrammePojo>()
                // An empty source list skips both adapter creation and setupRecyclerView.
                if (xmltvProgrammePojo.isNotEmpty()) {
                    for (p in xmltvProgrammePojo.indices) {
                        var format1Parts: Array<String>? = null
                        // Splits start on runs of whitespace. Only the first token, taken as the
                        // date part, is parsed below.
                        if (xmltvProgrammePojo[p]?.start != null) {
                            val format1 = xmltvProgrammePojo[p]!!.start!!.split("\\s+".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                            format1Parts = format1
                        }
                        // Every entry must be non-null. A missing or non-numeric startTimeStamp or
                        // endTimeStamp gives null here.
                        val format2StartTime = xmltvProgrammePojo[p]!!.startTimeStamp?.toLongOrNull()
                        val format2EndTime = xmltvProgrammePojo[p]!!.endTimeStamp?.toLongOrNull()
                        val format2StopTime = xmltvProgrammePojo[p]!!.stop
                        if (xmltvProgrammePojo[p]!!.start != null) {
                            val format3 = xmltvProgrammePojo[p]!!.start!!.split("\\s+".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        }

                        // DATE
                        val format1Date = xmltvProgrammePojo[p]!!.title
                        val format1Description = xmltvProgrammePojo[p]!!.desc
                        val currentDateFormat = "dd MMM yyyy"
                        var date: String? = null
                        // The token is parsed as year-month-day and re-formatted as two-digit day,
                        // abbreviated month name and four-digit year. Both formats use the
                        // device's default locale, so the month name, and therefore a match,
                        // depends on that locale.
                        try {
                            val olddf: DateFormat =
                                SimpleDateFormat(currentDateFormat, Locale.getDefault())
                            val df: DateFormat =
                                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            // SimpleDateFormat.parse reads from the start of the token and may
                            // ignore trailing characters. A null start gives an empty string,
                            // whose parse throws.
                            val whichDates =
                                df.parse(format1Parts?.get(0) ?: "")!!
                            date = olddf.format(whichDates)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            date = ""
                        }
                        // Exact, case-sensitive string comparison. Entries keep their original
                        // order in the filtered list.
                        if (date == getActiveLiveStreamCategoryId) {
                            catchup.add(xmltvProgrammePojo[p]!!)
                        }
                    }
                    // The adapter receives only the filtered programmes, plus the fixed values 0
                    // and false and every channel field read from the arguments.
                    subTVCatchupAdapter = TVArchiveProgramsAdapter(
                        requireContext(),
                        catchup,
                        0,
                        false,
                        getActiveLiveStreamCategoryId,
                        getActiveLiveStreamId,
                        getActiveLiveStreamNum,
                        getActiveLiveStreamName,
                        getActiveLiveStreamIcon,
                        getActiveLiveStreamChannelId,
                        getActiveLiveStreamChannelDuration
                    )
                    // Always starts with the first programme selected.
                    setupRecyclerView(0)
                }
            }
        }
    }

    /**
     * Gives focus to the list itself. The list then places focus on its selected item.
     */
    fun setFocusOnFirstItemRecyclerView() {
        try {
            binding?.rvCatchup?.requestFocus()
        } catch (_: Exception) {
        }
    }


    /**
     * Shows the tag as a toast. requireContext throws if the fragment is not attached.
     */
    fun showToast(){
        Common.showToast(requireContext(), "Frag tag = $fragmentTag")
    }

    /**
     * Empty LiveStreamsInterface callbacks. This fragment makes no requests through that interface
     * here and ignores any results.
     */
    override fun onFinish() {
    }

    override fun onFailed(errorMessage: String?) {
    }

    override fun atStart() {
    }

    override fun liveStreamCategories(liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>?) {
    }

    override fun liveStreams(
        liveStreamsCallback: List<LiveStreamsCallback>?,
        allFavourites: ArrayList<FavouriteDBModel>?
    ) {
    }

    override fun liveStreamsEpg(
        liveStreamsEpgCallback: LiveStreamsEpgCallback?,
        tvActiveChannel: TextView?,
        tvNextChannel: TextView?
    ) {
    }
}
