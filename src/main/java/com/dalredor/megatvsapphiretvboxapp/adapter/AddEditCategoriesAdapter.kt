/*
 * Binds live-stream categories to rows that each show the name with its counter, plus rename and
 * delete buttons. Taps on a row or its buttons go to the hosting AddEditCategoriesActivity with
 * that category's ID, and do nothing under any other context. Focus listeners, told apart by each
 * container's tag, turn the focused label or icon white and restore the theme text colour when
 * focus leaves. updateDataSet swaps new content into the same list object and redraws every row.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.AddEditCategoriesActivity
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class AddEditCategoriesAdapter(
    private val context: Context?,
    private val adapterType: String?,
    private val categoryList: ArrayList<LiveStreamCategoryIdDBModel>?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<AddEditCategoriesAdapter.AddEditViewHolder>() {
    /**
     * Resolved once from the theme's text_color attribute when the adapter is built; it is the
     * colour each label and icon returns to when its container loses focus.
     */
    var colorAccordingToTheme: Int =
        Common.getColorAccordingToTheme(context, R.attr.text_color)

    /**
     * The !! throws if no view is passed; each child is looked up once per holder and stays null
     * when the layout lacks that ID, so binding then skips it.
     */
    inner class AddEditViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tv_cat_name: TextView? = this.itemView.findViewById(R.id.tv_category_name)
        var containerCategory: ConstraintLayout? = this.itemView.findViewById(R.id.container_title)
        var ivRename: ImageView? = this.itemView.findViewById(R.id.iv_rename_category)
        var containerRename: LinearLayout? = this.itemView.findViewById(R.id.container_rename_category)
        var ivDelete: ImageView? = this.itemView.findViewById(R.id.iv_delete_category)
        var containerDelete: LinearLayout? = this.itemView.findViewById(R.id.container_delete_category)
    }

    override fun getItemCount(): Int {
        return categoryList?.size ?: 0
    }

    /**
     * The click lambdas read categoryList at the bound position when tapped, so they see the list
     * content at tap time. Missing values print as the word null, e.g. "Sports" with counter 12
     * shows "Sports (12)", but with no counter it shows "Sports (null)".
     */
    override fun onBindViewHolder(holder: AddEditViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.tv_cat_name?.let { name ->
            val _category_name = categoryList?.get(position)?.liveStreamCategoryName
            val _category_counter = categoryList?.get(position)?.liveStreamCounter
            name.setText("$_category_name ($_category_counter)")
        }

        holder.tv_cat_name?.let { name ->
            name.setSelected(true)
        }

        holder.containerCategory?.setOnClickListener {
            // The is check smart-casts context, so only this activity gets the popup; under any
            // other context the tap is ignored.
            if (context != null && context is AddEditCategoriesActivity) {
                context.showCategoriesPopup(
                    context as Activity,
                    categoryList?.get(position)?.liveStreamCategoryID
                )
            }
        }

        // Rename and delete pass the same ID and name, so the request code alone tells the
        // activity which dialog to open.
        holder.containerRename?.setOnClickListener {
            if (context != null && context is AddEditCategoriesActivity) {
                // request code for the rename dialog
                context.showDialogBox(
                    321,
                    categoryList?.get(position)?.liveStreamCategoryID,
                    categoryList?.get(position)?.liveStreamCategoryName
                )
            }
        }

        holder.containerDelete?.setOnClickListener {
            if (context != null && context is AddEditCategoriesActivity) {
                // request code for the delete dialog
                context.showDialogBox(
                    123,
                    categoryList?.get(position)?.liveStreamCategoryID,
                    categoryList?.get(position)?.liveStreamCategoryName
                )
            }
        }

        // Each container gets its own listener built around itself, and that listener picks what
        // to recolour from the container's tag.
        holder.containerCategory?.onFocusChangeListener = OnFocusChangeAccountListener(
            holder.containerCategory,
            holder
        )
        holder.containerRename?.onFocusChangeListener =
            OnFocusChangeAccountListener(holder.containerRename, holder)
        holder.containerDelete?.onFocusChangeListener =
            OnFocusChangeAccountListener(holder.containerDelete, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddEditViewHolder {
        // Throws if the adapter was created with a null context.
        val view: View =
            LayoutInflater.from(context!!).inflate(R.layout.layout_add_edit_categories, parent, false)

        return AddEditViewHolder(view)
    }

    /**
     * Null or empty input leaves the current rows untouched. Copying into tempCategoryList first
     * keeps the update working when the caller passes the very list this adapter holds, since
     * clear() would otherwise empty the source before addAll. If the adapter's own list is null,
     * nothing is stored, though rows are still redrawn.
     */
    fun updateDataSet(categoryListTemp: ArrayList<LiveStreamCategoryIdDBModel>?) {
        if (!categoryListTemp.isNullOrEmpty()) {
            val tempCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
            tempCategoryList.addAll(categoryListTemp)
            this.categoryList?.clear()
            this.categoryList?.addAll(tempCategoryList)

            // Every row is rebound, since the new list may be longer or shorter than the old.
            notifyDataSetChanged()
        }
    }

    /**
     * Reads the tag of the container it was built with, not of the view passed to onFocusChange; a
     * missing tag or one outside the three checked strings leaves colours as they are.
     */
    inner class OnFocusChangeAccountListener(
        private val view: View?,
        private val holder: AddEditViewHolder?
    ) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view != null && view.tag != null) {
                    if (view.tag == "container_title") {
                        // On focus the label text or icon tint becomes white, looked up with no
                        // theme; the icons use SRC_IN so only their drawn pixels take the colour.
                        holder?.tv_cat_name?.setTextColor(
                            ResourcesCompat.getColor(
                                context!!.resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (view.tag == "container_rename_category") {
                        holder?.ivRename?.setColorFilter(
                            ResourcesCompat.getColor(
                                context!!.resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else if (view.tag == "container_delete_category") {
                        holder?.ivDelete?.setColorFilter(
                            ResourcesCompat.getColor(
                                context!!.resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                    }
                }
            } else {
                // Losing focus restores colorAccordingToTheme; the one-argument setColorFilter
                // applies it with SRC_ATOP rather than the SRC_IN used on focus.
                if (view != null && view.tag != null) {
                    if (view.tag == "container_title") {
                        holder?.tv_cat_name?.setTextColor(colorAccordingToTheme)
                    } else if (view.tag == "container_rename_category") {
                        holder?.ivRename?.setColorFilter(colorAccordingToTheme)
                    } else if (view.tag == "container_delete_category") {
                        holder?.ivDelete?.setColorFilter(colorAccordingToTheme)
                    }
                }
            }
        }
    }
}
