/*
 * Feeds a RecyclerView of live-TV categories copied from Common.liveCategoriesList at
 * construction: allLiveCategories keeps the full copy, and filteredData holds the rows shown,
 * which the filter and loadAllCategories replace. Each row shows a name, a lock icon for adult
 * categories and a counter. Ids "-1" and "-6" take favourite and recent counts from AppConst lists
 * or, in local storage mode, from the repository on an IO thread. A click stores the holder and
 * position, then loads the category through DashboardTVActivity or, for adult categories, opens a
 * password dialog whose submit callback loads that stored position.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.core.content.res.ResourcesCompat

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * selected_cat_id is the id drawn as highlighted, and loadCategory overwrites it. Activity
 * callbacks happen only when context is a DashboardTVActivity; with any other context, clicks,
 * filter results and focus changes reach no activity.
 */
class PlayerLiveAllDataLeftSideCategoriesAdapter(private val context: Context?, private var selected_cat_id: String?, private val listViewType: String?, private val from_radio: String?, private val repo: MyCustomRepositoryClass?, private val lifecycleScope: LifecycleCoroutineScope) :
    RecyclerView.Adapter<PlayerLiveAllDataLeftSideCategoriesAdapter.ViewHolder>(), Filterable, CustomKeyboardCallbackListener {

    /**
     * Set on every row click and read by onSubmitButtonPressed, so the password dialog's submit
     * acts on the row clicked last, not on the row focused at submit time.
     */
    private var currentlySelectedHolder: ViewHolder? = null
    /**
     * Both lists start as copies of Common.liveCategoriesList, or empty when it is null, so later
     * changes to that list don't reach the adapter.
     */
    private var allLiveCategories: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    private var filteredData: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    private val mFilter = ItemFilter()
    /**
     * Stays -1 until the first row click.
     */
    private var currentlySelectedPosition:Int = -1

    init {
        allLiveCategories.addAll(Common.liveCategoriesList ?: ArrayList())
        filteredData.addAll(Common.liveCategoriesList ?: ArrayList())
    }

    override fun getFilter(): Filter {
        return mFilter
    }

    inner class ItemFilter : Filter() {
        /**
         * Keeps categories whose lowercased name contains the lowercased constraint, so "news"
         * keeps "World News". An empty constraint keeps every named category, and a null name
         * never matches. Filter runs this on a worker thread, reading allLiveCategories, which
         * nothing here modifies after init.
         */
        protected override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterString = constraint.toString().lowercase(Locale.ROOT)
            val results = FilterResults()
            val list: ArrayList<LiveStreamCategoryIdDBModel> = allLiveCategories

            val count = list.size
            val nlist = ArrayList<LiveStreamCategoryIdDBModel>(count)

            for (i in 0 until count) {
                if (list[i].liveStreamCategoryName?.lowercase(Locale.ROOT)?.contains(filterString) == true || list[i].liveStreamCategoryName?.contains(filterString) == true) {
                    nlist.add(list[i])
                }
            }

            results.values = nlist
            results.count = nlist.size

            return results
        }

        /**
         * Filter calls this on the main thread. filteredData is refilled in place rather than
         * replaced, because every other method reads the same list object.
         */
        protected override fun publishResults(constraint: CharSequence, results: FilterResults) {
            try {
                filteredData.clear()
                // performFiltering always stores an ArrayList here, so the unchecked cast matches.
                filteredData.addAll(results.values as ArrayList<LiveStreamCategoryIdDBModel>)
                notifyDataSetChanged()
                if (context is DashboardTVActivity) {
                    if (filteredData.size == 0) {
                        context.noCategoryFound()
                    } else {
                        context.hideNoCategoryFound()
                    }
                }
            } catch (e:Exception){}
        }
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    /**
     * The id is the category id read as a number, so "-6" gives -6. A non-numeric id ("custom_3")
     * gives its string's hash, an id of its own rather than the 0 of "All". An empty list or a null
     * id give 0.
     */
    override fun getItemId(position: Int): Long {
        return try {
            if (filteredData.isNotEmpty()){
                filteredData[position].liveStreamCategoryID!!.let { it.toLongOrNull() ?: it.hashCode().toLong() }
            } else
                0
        } catch (e:Exception){
            0
        }
    }

    /**
     * The row layout is inflated only when listViewType is not "player"; otherwise ViewHolder
     * receives null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View? = if (listViewType != "player") {
            LayoutInflater.from(parent.context).inflate(R.layout.live_categories_adapter, parent, false)
        } else {
            null
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null id is checked as an empty string.
        val isAdult = Common.isAdultContent(filteredData[position].liveStreamCategoryID ?: "")

        //Lock Icon Visibility
        holder.lockIcon?.visibility = if (isAdult) View.VISIBLE else View.GONE


        //------------Load Categories Name and Counters -------------
        try {
            // A null name falls back to "", so a recycled row never keeps an old name.
            val catName: String = filteredData[position].liveStreamCategoryName ?: ""
            if (catName.isNotEmpty()) {
                holder.tv_cat_name?.text = catName
            } else {
                holder.tv_cat_name?.text = ""
            }
            holder.tv_cat_name?.isSelected = true

            // "-1" is favourites. In Firebase mode the count is the in-memory AppConst list size.
            // In local mode it is fetched asynchronously. In any other mode the counter keeps
            // whatever text the recycled view last had.
            if (filteredData[position].liveStreamCategoryID == "-1") {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    holder.tv_cat_count?.text = AppConst.liveFavouritesList.size.toString()
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // Load favourites counters
                    fetchFavoritesFromLocalDB(holder)
                }
            } else if (filteredData[position].liveStreamCategoryID == "-6"){
                // "-6" is recent channels, handled the same way with AppConst.liveRecentList or
                // the recent-channel count in the database.
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    holder.tv_cat_count?.text = AppConst.liveRecentList.size.toString()
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // Load recent channels counter
                    fetchRecentChannelsFromLocalDB(holder)
                }
            }else {
                // A trailing space is added, so a counter of 12 shows "12 ".
                val catCount: String = filteredData[position].liveStreamCounter.toString() + " "
                holder.tv_cat_count?.visibility = View.VISIBLE
                if (catCount.isNotEmpty() && (filteredData[position].liveStreamCategoryID != "-6" || filteredData[position].liveStreamCategoryID != "-1")) {
                    holder.tv_cat_count?.text = catCount
                }
            }
            //------------Load Categories Name and Counters -------------

            holder.containerLiveCategory?.setOnClickListener {
                // position is the bound position captured at bind time. It stays valid because
                // every list change here ends in notifyDataSetChanged or a rebind.
                currentlySelectedHolder = holder
                currentlySelectedPosition = position
                try {
                    if (isAdult) {
                        if (context is DashboardTVActivity) {
                            // Clicking the category the activity already shows does nothing, so no
                            // password is asked for it again.
                            if (context.selectedLiveCategoryID != filteredData[currentlySelectedPosition].liveStreamCategoryID) {
                                showPasswordDialog()
                            }
                        }
                    } else {
                        if (context is DashboardTVActivity) {
                            if (context.selectedLiveCategoryID != filteredData[currentlySelectedPosition].liveStreamCategoryID) {
                                loadCategory(currentlySelectedHolder, currentlySelectedPosition)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // The row matching selected_cat_id gets the selected background and white text, and
            // its id is copied into the activity's selectedCategoryID.
            if(selected_cat_id == filteredData[position].liveStreamCategoryID) {
                if (context is DashboardTVActivity) {
                    context.selectedCategoryID = selected_cat_id!!
                }
                holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_selected_item)
                holder.tv_cat_name?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                holder.tv_cat_count?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))

            } else {
                // All other rows use the theme's text colour, which resets recycled views that
                // were highlighted before.
                val textcolor = Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_categories_items)
                holder.tv_cat_name?.setTextColor(textcolor)
                holder.tv_cat_count?.setTextColor(textcolor)
            }

            // A new focus listener is set on each bind, so it always carries this row's current
            // position.
            holder.containerLiveCategory?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
        } catch (e: Exception) {
        }

    }

    /**
     * Records which category index has focus in the activity and sets
     * AppConst.shouldReleaseLiveFragmentPlayer; losing focus changes nothing.
     */
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder?, private val position: Int) : View.OnFocusChangeListener {

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                AppConst.shouldReleaseLiveFragmentPlayer = true

                if (context is DashboardTVActivity) {
                    context.currentlyFocusedCategoryIndex = position
                }

            }
        }
    }

    /**
     * Highlights the clicked holder at once, asks the activity to load the category, then rebinds
     * every row so the previous highlight is cleared against the new selected_cat_id.
     */
    private fun loadCategory(holder: ViewHolder?, position: Int) {
        if (context is DashboardTVActivity) {
            selected_cat_id = filteredData[position].liveStreamCategoryID
            holder?.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_selected_item)
            holder?.tv_cat_name?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
            holder?.tv_cat_count?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))

            // The category id must be non-null here.
            context.loadLiveCategoryData(filteredData[position].liveStreamCategoryID!!)
            notifyDataSetChanged()
        }
    }

    private fun showPasswordDialog() {
        if (context is DashboardTVActivity) {
            Common.showPasswordDialog(context, this ,lifecycleScope)
        }
    }

    /**
     * Called from the password dialog's submit, and loads the row stored by the last click.
     */
    override fun onSubmitButtonPressed() {
        loadCategory(currentlySelectedHolder, currentlySelectedPosition)
    }

    /**
     * Cancel leaves the selection and the loaded category unchanged.
     */
    override fun onCancelButtonPressed() {
    }

    //Updates the favorites counter of the favorites category
    fun addFavoritesInAdapter(favoriteList: ArrayList<LiveStreamsDBModel>) {
        // Favourites are expected at index 1. With fewer than two rows, the index access throws
        // and the exception is swallowed. onBindViewHolder does not show liveStreamCounter for
        // "-1": the rebind from notifyItemChanged rereads the count from AppConst or the database.
        // notifyItemChanged(1) runs even when the id check fails.
        try {
            if (!filteredData.isNullOrEmpty()) {
                if (filteredData[1]?.liveStreamCategoryID == "-1") {
                    filteredData[1]?.liveStreamCounter = favoriteList.size
                }
                notifyItemChanged(1)
            }
        } catch (e: Exception) {
        }
    }

    fun addRecentInAdapter(recentList: ArrayList<LiveStreamsDBModel>) {
        // Same as addFavoritesInAdapter, but for recent channels at index 2 with id "-6", so at
        // least three rows are needed.
        try {
            if (!filteredData.isNullOrEmpty()) {
                if (filteredData[2]?.liveStreamCategoryID == "-6") {
                    filteredData[2]?.liveStreamCounter = recentList.size
                }
                notifyItemChanged(2)
            }
        } catch (e: Exception) {
        }
    }

    //Resets the favorites counter of the favorites category
    fun allFavoritesRemoved() {
        // Zeroes the stored counter. What the row then shows still comes from the rebind's source,
        // as in addFavoritesInAdapter.
        try {
            if (!filteredData.isNullOrEmpty()) {
                if (filteredData[1]?.liveStreamCategoryID == "-1") {
                    filteredData[1]?.liveStreamCounter = 0
                }
                notifyItemChanged(1)
            }
        } catch (e: Exception) {
        }
    }

    fun allRecentChannelsRemoved() {
        // Recent-channel counterpart of allFavoritesRemoved, at index 2.
        try {
            if (!filteredData.isNullOrEmpty()) {
                if (filteredData[2]?.liveStreamCategoryID == "-6") {
                    filteredData[2]?.liveStreamCounter = 0
                }
                notifyItemChanged(2)
            }
        } catch (e: Exception) {
        }
    }

    private fun fetchFavoritesFromLocalDB(holder: ViewHolder) {
        // The counter is hidden while the count loads, so a recycled view doesn't show a stale
        // number.
        lifecycleScope.launch(Dispatchers.Main) {
            var favCount = 0
            try {
                holder.tv_cat_count?.visibility = View.GONE
            } catch (e: Exception) {
            }
            withContext(Dispatchers.IO) {
                try {
                    // If repo is null or the query throws, favCount stays 0 and "0" is shown.
                    favCount = repo?.getFavouriteCount("live", Common.getUserID(context!!)) ?: 0
                } catch (e: Exception) {
                }
            }

            try {
                // The holder may have been recycled during the query. The text is set only if it
                // is still bound to a "-1" row, and NO_POSITION (-1) fails the indices check,
                // which leaves the counter hidden.
                val pos = holder.adapterPosition
                if (favCount >= 0 && pos in filteredData.indices && filteredData[pos].liveStreamCategoryID == "-1") {
                    holder.tv_cat_count?.text = favCount.toString()
                    holder.tv_cat_count?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same flow as fetchFavoritesFromLocalDB, but the recent count is queried without a user id.
     */
    private fun fetchRecentChannelsFromLocalDB(holder: ViewHolder) {
        lifecycleScope.launch(Dispatchers.Main) {
            var count = 0
            try {
                holder.tv_cat_count?.visibility = View.GONE
            } catch (e: Exception) {
            }
            withContext(Dispatchers.IO) {
                try {
                    count = repo?.liveRecentlyWatchedCount() ?: 0
                } catch (e: Exception) {
                }
            }

            try {
                val pos = holder.adapterPosition
                // The holder must still be bound to the "-6" row before the count is written.
                if (count >= 0 && pos in filteredData.indices && filteredData[pos].liveStreamCategoryID == "-6") {
                    holder.tv_cat_count?.text = count.toString()
                    holder.tv_cat_count?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Restores every category without going through the filter. Unlike publishResults, it does not
     * call the activity's no-category methods.
     */
    fun loadAllCategories() {
        try {
            filteredData.clear()
            filteredData.addAll(allLiveCategories)
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }


    /**
     * findViewById is called once per holder. The !! means the layout must contain all four ids,
     * or construction throws.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tv_cat_name: TextView? = itemView!!.findViewById<TextView>(R.id.tv_category_name)!!
        var tv_cat_count: TextView? = itemView!!.findViewById<TextView>(R.id.tv_category_count)!!
        var containerLiveCategory: ConstraintLayout? = itemView!!.findViewById<ConstraintLayout>(R.id.cl_live_category)!!
        var lockIcon: ImageView? = itemView!!.findViewById<ImageView>(R.id.iv_lock_icon)!!
    }
}
