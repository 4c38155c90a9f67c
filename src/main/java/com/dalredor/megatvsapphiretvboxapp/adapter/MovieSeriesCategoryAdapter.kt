/*
 * Shows movie or series categories as focusable rows with a name, a count and an optional lock
 * icon, and passes a clicked row to the hosting activity. Rows come from one list that
 * updateDataSet refills in place. The row whose category ID is "-1" is the favourites entry: its
 * count is read from in-memory lists in Firebase storage mode, otherwise fetched from the
 * repository on an IO thread and written back only if the holder still shows that row. A focus
 * listener turns a row's text and arrow white and restores the theme color when focus leaves.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.AddEditCategoriesActivity
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * adapterType equal to "vod" selects movie favourites; any other value takes the series path, and
 * the value is also passed on to the activities.
 */
class MovieSeriesCategoryAdapter(
    val context: Context?,
    private var adapterType: String,
    private val movieCategoryList: ArrayList<LiveStreamCategoryIdDBModel>,
    private val liveStreamCustomCategoryID: String?,
    private val lifecycleScope: LifecycleCoroutineScope,
    val repo: MyCustomRepositoryClass?,
) :
    RecyclerView.Adapter<MovieSeriesCategoryAdapter.ViewHolder>(), CustomKeyboardCallbackListener {
    /**
     * Set on each click; selectedPosition is the index used to read the clicked row, and stays -1
     * until the first click.
     */
    private var selectedHolder: ViewHolder? = null
    private var selectedPosition = -1
    /**
     * Theme text color resolved once here and reused by every bind, so binds need no further theme
     * lookup.
     */
    val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)

    /**
     * Both keyboard callbacks required by CustomKeyboardCallbackListener have empty bodies in this
     * adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCancelButtonPressed() {

    }

    override fun onSubmitButtonPressed() {

    }

    /**
     * Dispatches on the concrete type of context: the dashboard gets ID, name, lock flag and type,
     * while the add/edit screen also gets the custom category ID, counter and position. Any other
     * context makes the click do nothing.
     */
    private fun loadCategory(
        liveStreamCategoryID: String?,
        liveStreamCategoryName: String?,
        shouldLockCategory: String,
        liveStreamCustomCategoryID: String?,
        liveStreamCounter: Int?,
        position: Int
    ) {
        if (context is DashboardTVActivity) {
            (context as DashboardTVActivity).handleCategoryClick(
                liveStreamCategoryID,
                liveStreamCategoryName,
                shouldLockCategory,
                adapterType
            )
        } else if (context is AddEditCategoriesActivity) {
            (context as AddEditCategoriesActivity).handleCategoryClick(
                liveStreamCategoryID,
                liveStreamCategoryName,
                shouldLockCategory,
                adapterType,
                liveStreamCustomCategoryID,
                liveStreamCounter,
                position
            )

        }
    }

    override fun getItemCount(): Int {
        return movieCategoryList.size
    }

    /**
     * An empty input is ignored, so existing rows stay on screen; otherwise the adapter's own list
     * is cleared, refilled and fully redrawn.
     */
    fun updateDataSet(categoryList: ArrayList<LiveStreamCategoryIdDBModel>) {
        if (categoryList.isNotEmpty()) {
            movieCategoryList.clear()
            val tempList = ArrayList<LiveStreamCategoryIdDBModel>()
            tempList.addAll(categoryList)
            movieCategoryList.addAll(tempList)
            notifyDataSetChanged()
        }
    }

    @SuppressLint("ResourceType", "SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while binding is caught and dropped, leaving that row with whatever the
        // recycled view last showed.
        try {
            val liveStreamCategoryName = movieCategoryList[position].liveStreamCategoryName ?: ""
            // One lock decision drives both the icon's visibility and the "true"/"false" string
            // passed on click.
            val shouldLock =
                Common.isAdultContent(movieCategoryList[position].liveStreamCategoryID)
            holder.lockIcon?.visibility = if (shouldLock) View.VISIBLE else View.GONE

            // Regular categories show their stored counter; the "-1" favourites row gets its count
            // further down.
            if (movieCategoryList[position].liveStreamCategoryID != "-1") {
                holder.tv_cat_count?.text = "${movieCategoryList[position].liveStreamCounter}"
            }

            // A null name was already turned into "", so both branches assign text, clearing any
            // name left from a recycled row.
            if (liveStreamCategoryName.isNotEmpty()){
                holder.tv_cat_name?.text = liveStreamCategoryName
            } else {
                holder.tv_cat_name?.text = ""
            }

            // Marking the TextView selected is what Android requires before marquee scrolling can
            // run on a long name.
            holder.tv_cat_name?.isSelected = true

            // Favourite list count
            if (movieCategoryList[position].liveStreamCategoryID == "-1") {
                if (adapterType == "vod") {
                    // Firebase mode reads the size of the in-memory favourites list directly; any
                    // other mode asks the repository.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        holder.tv_cat_count?.text = "${AppConst.movieFavouritesList.size}"
                    } else {
                        // The query runs under Dispatchers.IO and the text is set back on Main.
                        // The template appends a space, so a count of 5 shows "5 ", and a null
                        // repo shows "null ". An exception, including a null context hitting !!,
                        // leaves the text "".
                        lifecycleScope.launch(Dispatchers.Main) {
                            var vodFavouritesCount = ""
                            withContext(Dispatchers.IO) {
                                try {
                                    vodFavouritesCount =
                                        "${
                                            repo?.getFavouriteCount(
                                                "vod",
                                                Common.getUserID(context!!)
                                            )
                                        } "
                                } catch (_: Exception) {

                                }

                            }
                            // The holder may have been rebound while the query ran; for example,
                            // bound at 0 then recycled to row 7, the result is skipped so row 7
                            // does not show row 0's count.
                            if (holder.adapterPosition == position) {
                                holder.tv_cat_count?.text = vodFavouritesCount
                            }
                        }
                    }

                } else {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        holder.tv_cat_count?.text = "${AppConst.seriesFavouritesList.size}"
                    } else {
                        // Same flow as the movie branch, queried with "series".
                        lifecycleScope.launch(Dispatchers.Main) {
                            var seriesFavouritesCount = ""
                            withContext(Dispatchers.IO) {
                                try {
                                    seriesFavouritesCount =
                                        "${
                                            repo?.getFavouriteCount(
                                                "series",
                                                Common.getUserID(context!!)
                                            )
                                        } "
                                } catch (_: Exception) {

                                }
                            }
                            if (holder.adapterPosition == position) {
                                holder.tv_cat_count?.text = seriesFavouritesCount
                            }
                        }
                    }
                }
            }

            // The click stores the holder and the position captured at bind time, then reads that
            // row's fields through selectedPosition.
            holder.containerLiveCategory?.setOnClickListener {
                selectedHolder = holder
                selectedPosition = position
                val onClickedShouldLock =
                    if (shouldLock) "true" else "false"
                if (context != null) {
                    loadCategory(
                        movieCategoryList[selectedPosition].liveStreamCategoryID,
                        movieCategoryList[selectedPosition].liveStreamCategoryName,
                        onClickedShouldLock,
                        liveStreamCustomCategoryID,
                        movieCategoryList[selectedPosition].liveStreamCounter,
                        selectedPosition
                    )
                }
            }

            // A fresh focus listener is attached on every bind so it recolors the holder now
            // showing this row.
            holder.containerLiveCategory?.onFocusChangeListener =
                OnFocusChangeAccountListener(holder)
            // Background and theme colors are reset on each bind so a recycled row does not keep
            // the white colors from an earlier focus.
            holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            holder.tv_cat_name?.setTextColor(colorAccordingToTheme)
            holder.tv_cat_count?.setTextColor(colorAccordingToTheme)

        } catch (e: java.lang.Exception) {

        }


    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_live_categories_adapter_multiscreen, parent, false)
        )
    }

    /**
     * Views are looked up once per holder; a field stays null if the layout lacks that ID, and a
     * null itemView throws at the !!.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tv_cat_name: TextView? = this.itemView.findViewById(R.id.tv_category_name)
        var tv_cat_count: TextView? = this.itemView.findViewById(R.id.tv_category_count)
        var containerLiveCategory: ConstraintLayout? =
            this.itemView.findViewById(R.id.cl_live_category)
        var lockIcon: ImageView? = this.itemView.findViewById(R.id.iv_lock_icon)
        var ivArrowIcon: ImageView? = this.itemView.findViewById(R.id.iv_arrow_icon_right)
    }

    @SuppressLint("ResourceAsColor")
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder?) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // On focus, name, count and arrow turn white; context!! throws if the adapter was
            // built with a null context.
            if (hasFocus) {
                holder?.tv_cat_name?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
                holder?.tv_cat_count?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
                holder?.ivArrowIcon?.setColorFilter(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )

            } else {
                // The theme color is resolved again rather than reused from the adapter field. The
                // one-argument setColorFilter applies SRC_ATOP, unlike the SRC_IN used when
                // focused.
                val colorAccordingToTheme =
                    Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tv_cat_name?.setTextColor(colorAccordingToTheme)
                holder?.tv_cat_count?.setTextColor(colorAccordingToTheme)
                holder?.ivArrowIcon?.setColorFilter(colorAccordingToTheme)
            }

        }
    }
}
