/*
 * Shows live-stream categories in a RecyclerView row by row, with each row's name, a count, and a
 * lock icon when Common.isAdultContent flags the category ID. A click stores the row's holder and
 * position. It then opens a password dialog or hands the category straight to the hosting
 * activity, which is chosen by checking the context's class. The dialog reports back through the
 * keyboard callback, whose submit loads the stored position. The "-1" category shows a favourites
 * count, read from an in-memory list or, in local storage mode, from a repository query. Focus
 * changes switch the row colours between white and the theme text colour.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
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
import com.dalredor.megatvsapphiretvboxapp.activity.CatchUpActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideActivity
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideCategoriesActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiPlayerCategoriesAdapter(
    val context: Context?,
    private val filteredData: ArrayList<LiveStreamCategoryIdDBModel>,
    private val loginSharedPreferences: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<MultiPlayerCategoriesAdapter.ViewHolder>(),
    CustomKeyboardCallbackListener {


    /**
     * Written by each click and read by onSubmitButtonPressed. The position stays -1 until the
     * first click.
     */
    private var selectedHolder: ViewHolder? = null
    private var selectedPosition = -1

    /**
     * Hides the count, then runs the query on the IO dispatcher and comes back to Main. If the
     * query or the context!! lookup throws, count stays 0, so "0" is shown. The count is written
     * only if the holder's current adapter position still maps to category "-1". This stops a
     * recycled holder that now shows another category from being overwritten.
     */
    private fun fetchFavoritesFromLocalDB(holder: ViewHolder) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                holder.tv_cat_count?.visibility = View.GONE
            } catch (ex: Exception) {
            }
            var count = 0
            withContext(Dispatchers.IO) {
                try {
                    count = Common.repo?.getFavouriteCount(
                        "live",
                        Common.getUserID(context!!)
                    ) ?: 0
                } catch (_: Exception) {}
            }
            try {
                // getOrNull gives null for an unbound holder (adapterPosition -1), so nothing is
                // shown in that case.
                if (count >= 0 && filteredData.getOrNull(holder.adapterPosition)?.liveStreamCategoryID == "-1") {
                    holder.tv_cat_count?.text = count.toString()
                    holder.tv_cat_count?.visibility = View.VISIBLE
                }
            } catch (_: Exception) {}
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_cat_name: TextView?
        var tv_cat_count: TextView?
        var containerLiveCategory: ConstraintLayout?
        var lockIcon: ImageView?
        var ivArrowIcon: ImageView?
        init {
            tv_cat_name = itemView.findViewById(R.id.tv_category_name)
            tv_cat_count = itemView.findViewById(R.id.tv_category_count)
            containerLiveCategory = itemView.findViewById(R.id.cl_live_category)
            lockIcon = itemView.findViewById(R.id.iv_lock_icon)
            ivArrowIcon = itemView.findViewById(R.id.iv_arrow_icon_right)
        }
    }

   /**
    * Only the first matching activity type is called. MultiScreenIJKActivity gets just the ID,
    * with "" standing in for a null ID, while the other three get both ID and name. A context of
    * any other type does nothing.
    */
   private fun loadCategory(holder: ViewHolder?, position: Int?) {
        if (context is MultiScreenIJKActivity)
            context.showChannelsPopup(filteredData[position ?: -1].liveStreamCategoryID ?: "")
        else if (context is CatchUpActivity)
            context.showChannelsPopup( filteredData[position ?: -1].liveStreamCategoryID, filteredData[position ?: -1].liveStreamCategoryName)
        else if (context is TVGuideCategoriesActivity)
            context.handleCategoryClick( filteredData[position ?: -1].liveStreamCategoryID, filteredData[position ?: -1].liveStreamCategoryName)
        else if (context is TVGuideActivity)
            context.handleCategoryClick( filteredData[position ?: -1].liveStreamCategoryID, filteredData[position ?: -1].liveStreamCategoryName)
    }

    private fun showPasswordDialog() {
        Common.showPasswordDialog(context,this, lifecycleScope)
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    /**
     * Rebinds only adapter position 1, and ignores any exception thrown by the notify call.
     */
    fun notifyFavorites() {
        try {
            notifyItemChanged(1)
        } catch (_: Exception) {
        }
    }

    /**
     * Called after the password dialog is submitted. It loads whichever row was clicked last,
     * using the stored selection.
     */
    override fun onSubmitButtonPressed() {
        loadCategory(selectedHolder, selectedPosition)
    }

    /**
     * Cancelling leaves the stored selection unchanged.
     */
    override fun onCancelButtonPressed() {

    }

    /**
     * The whole bind sits inside one try, so an exception leaves the row partly updated and
     * nothing is reported.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val liveStreamCategoryId = filteredData[position].liveStreamCategoryID ?: ""
            val liveStreamCategoryName = filteredData[position].liveStreamCategoryName ?: ""
            val isAdultCategory = Common.isAdultContent(liveStreamCategoryId)
            holder.lockIcon?.visibility = if (isAdultCategory) View.VISIBLE else View.GONE

            holder.tv_cat_name?.text = liveStreamCategoryName

            // Category "-1" shows the favourites count
            if (filteredData[position].liveStreamCategoryID == "-1") {
                    // Firebase mode uses the size of the in-memory favourites list and does not
                    // touch visibility. In any mode other than Firebase or local, the favourites
                    // row's count is left as it was.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        holder.tv_cat_count?.text = AppConst.liveFavouritesList.size.toString()
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        fetchFavoritesFromLocalDB(holder)
                   }
            } else {
                // Visibility is set again here because a recycled holder may have been hidden by
                // fetchFavoritesFromLocalDB.
                holder.tv_cat_count?.text = filteredData[position].liveStreamCounter.toString()
                holder.tv_cat_count?.visibility = View.VISIBLE
            }

            // The lambda captures the position at bind time. Selection is stored before branching
            // so the password callback can load the same row later.
            holder.containerLiveCategory?.setOnClickListener {
                selectedHolder = holder
                selectedPosition = position
                if(isAdultCategory) {
                    if (context != null) {
                        showPasswordDialog()
                    }
                } else {
                    if (context != null) {
                        loadCategory(holder, position)
                    }
                }

            }

            // A new listener is attached on every bind, tied to this holder.
            holder.containerLiveCategory?.onFocusChangeListener =
                OnFocusChangeAccountListener(holder)

            // Colours and the background are reset on each bind so that a recycled row does not
            // keep the white focus colours.
            val textColor = Common.getColorAccordingToTheme(context, R.attr.text_color)
            holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            holder.tv_cat_name?.setTextColor(textColor)
            holder.tv_cat_count?.setTextColor(textColor)
        } catch (_: Exception) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_live_categories_adapter_multiscreen, parent, false)
        return ViewHolder(view)
    }

    inner class OnFocusChangeAccountListener(private val holder: ViewHolder?) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // When focused, the name, count and arrow are set to white, and the arrow is tinted
            // with SRC_IN. When focus is lost, they go back to the theme text colour, and the
            // one-argument setColorFilter uses Android's default SRC_ATOP mode.
            if (hasFocus) {
                holder?.tv_cat_name?.setTextColor(
                    ResourcesCompat.getColor(context?.resources!!, R.color.white, null)
                )
                holder?.tv_cat_count?.setTextColor(
                    ResourcesCompat.getColor(context?.resources!!, R.color.white, null)
                )
                holder?.ivArrowIcon?.setColorFilter(
                    ResourcesCompat.getColor(context?.resources!!, R.color.white, null),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                val textColor = Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tv_cat_name?.setTextColor(textColor)
                holder?.tv_cat_count?.setTextColor(textColor)
                holder?.ivArrowIcon?.setColorFilter(textColor)
            }
        }
    }
}
