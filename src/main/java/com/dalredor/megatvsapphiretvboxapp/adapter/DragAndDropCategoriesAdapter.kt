/*
 * Shows live-stream categories in a RecyclerView for the drag-and-drop screen, and gives a D-pad
 * drag helper the same backing list to reorder. Clicking a row's title passes its position and the
 * adapter type to DragAndDropActivity, which runs the drag. Each bind checks on the IO dispatcher
 * whether the category's ID is in the activity's hiddenCategoriesListTemp, then dims the row and
 * shows a closed eye if it is. The eye button sends a PasswordStatusDBModel to the activity and
 * flips the row's look locally. Focus listeners turn the title, arrow and eye white while focused
 * and restore the theme color when focus leaves.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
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
import com.dalredor.megatvsapphiretvboxapp.activity.DragAndDropActivity
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.DpadDragHelper

import java.util.ArrayList


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DragAndDropCategoriesAdapter(
    private val context: Context?,
    private val adapterType: String?,
    private val categoryList: ArrayList<LiveStreamCategoryIdDBModel>?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<DragAndDropCategoriesAdapter.DragAndDropViewHolder>(), DpadDragHelper.DragAdapter<LiveStreamCategoryIdDBModel> {

    /**
     * Resolved once at construction; the unfocused branch of the focus listener restores the
     * title, arrow and eye to this color.
     */
    var colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)

    /**
     * Returns the adapter's own list, not a copy, so moves made through DpadDragHelper change what
     * getItemCount and onBindViewHolder read. Throws if the adapter was built with a null list.
     */
    override fun getMutableItems(): MutableList<LiveStreamCategoryIdDBModel> {
        return categoryList!!
    }

    inner class DragAndDropViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var containerCategory: ConstraintLayout? = this.itemView.findViewById(R.id.container_title)
        var dragArrow: ImageView? = this.itemView.findViewById(R.id.iv_drag_arrow)
        var container: ConstraintLayout? = this.itemView.findViewById(R.id.cl_category)
        var tv_cat_name: TextView? = this.itemView.findViewById(R.id.tv_category_name)
        var eyeIcon: ImageView? = this.itemView.findViewById(R.id.iv_eye)
        var containerEye: LinearLayout? = this.itemView.findViewById(R.id.container_eye)
        /**
         * Holds the pending hidden-state lookup for the category this holder now shows, so a
         * rebind can cancel it before a recycled row receives another category's result.
         */
        var hiddenLookupJob: Job? = null

        init {
            // Reads layoutPosition when the click happens, so the activity gets the row's current
            // place even after items have been moved.
            containerCategory?.setOnClickListener { v: View? ->
                val position = this.layoutPosition
                if (context != null && context is DragAndDropActivity) {
                    (context as DragAndDropActivity).onItemPressedForDragging(position, adapterType)
                }
            }
        }
    }

    fun updateDataSet(categoryListTemp: ArrayList<LiveStreamCategoryIdDBModel>?) {
        // A null or empty list is ignored, and the rows already shown stay in place.
        if (categoryListTemp != null && !categoryListTemp.isEmpty()) {
            // Copying first keeps this safe when the caller passes the adapter's own list, because
            // clear() would otherwise empty the source before addAll runs. Filling in place keeps
            // the reference from getMutableItems valid.
            val updatedList = ArrayList<LiveStreamCategoryIdDBModel>()
            updatedList.addAll(categoryListTemp)
            categoryList?.clear()
            categoryList?.addAll(updatedList)
            notifyDataSetChanged()
        }
    }

    /** Shows this list; it already stands in the applied sort order. */
    fun setData(categoryListTemp: ArrayList<LiveStreamCategoryIdDBModel>?, orderId: Int) {
        // Delegates entirely to updateDataSet, so the same empty-list rule applies here.
        updateDataSet(categoryListTemp)
    }

    override fun getItemCount(): Int {
        // Reports zero rows when the adapter was built with a null list.
        return categoryList?.size ?: 0
    }

    override fun onBindViewHolder(holder: DragAndDropViewHolder, position: Int) {
        holder.tv_cat_name?.apply {
            text = categoryList?.get(position)?.liveStreamCategoryName
            // TextView only scrolls a marquee-ellipsized name while the view is selected.
            isSelected = true
        }

        // Flag shared by the lookup coroutine and the eye click listener. Each click toggles it,
        // so it follows the row's shown state.
        var alreadyHidden = "false"
        // Check off the main thread whether this category is already hidden, then update the row
        holder.hiddenLookupJob?.cancel()
        // Runs on Main, so hideItem touches the views on the UI thread after the IO block returns.
        holder.hiddenLookupJob = lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // The cast throws if context is not DragAndDropActivity. The catch swallows
                    // that and any other error, and the flag stays "false", so the row is shown as
                    // visible.
                    for (models in (context as DragAndDropActivity).hiddenCategoriesListTemp) {
                        if (models.passwordStatusCategoryId == categoryList?.get(position)?.liveStreamCategoryID) {
                            alreadyHidden = "true"
                            break
                        }
                    }
                } catch (_: Exception) {
                }
            }
            hideItem(alreadyHidden, holder)
        }

        // Example: on a visible row with the flag at "false", a click shows the closed eye at 0.4
        // alpha and sets the flag to "true". A second click restores it. The same model, with
        // passwordStatus "1", is sent in both directions.
        holder.containerEye?.setOnClickListener { v: View? ->
            val models = PasswordStatusDBModel()
            models.passwordStatusCategoryId = categoryList?.get(position)?.liveStreamCategoryID
            models.passwordStatusUserDetail = ""
            models.passwordStatus = "1"
            // Throws if context is null.
            models.userID = Common.getUserID(context!!)

            if (context is DragAndDropActivity) {
                context.onItemSelectedListener(models)
            }
            alreadyHidden = hideUnhideItem(alreadyHidden, holder)
        }

        // Fresh listeners are installed on every bind. Each listener acts on the tag of the view
        // it was given.
        holder.containerCategory?.onFocusChangeListener = OnFocusChangeAccountListener(holder.containerCategory, holder)
        holder.containerEye?.onFocusChangeListener = OnFocusChangeAccountListener(holder.containerEye, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DragAndDropViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_drag_drop_categories, parent, false)
        return DragAndDropViewHolder(view)
    }

    inner class OnFocusChangeAccountListener(
        private val view: View?,
        private val holder: DragAndDropViewHolder?
    ) : View.OnFocusChangeListener {

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Only the exact tags "container_title" and "container_eye" have an effect. Views
                // with any other tag, or no tag, keep their colors.
                if (view?.tag != null) {
                    when (view.tag) {
                        "container_title" -> {
                            holder?.tv_cat_name?.setTextColor(
                                ResourcesCompat.getColor(context?.resources!!, R.color.white, null)
                            )
                            // SRC_IN replaces the arrow's pixels with white while keeping its
                            // shape.
                            holder?.dragArrow?.setColorFilter(
                                ResourcesCompat.getColor(context?.resources!!, R.color.white, null),
                                PorterDuff.Mode.SRC_IN
                            )
                        }

                        "container_eye" -> {
                            holder?.eyeIcon?.setColorFilter(
                                ResourcesCompat.getColor(context?.resources!!, R.color.white, null),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                    }
                }
            } else {
                if (view?.tag != null) {
                    when (view.tag) {
                        "container_title" -> {
                            holder?.tv_cat_name?.setTextColor(colorAccordingToTheme)
                            // The one-argument setColorFilter uses SRC_ATOP mode, not the SRC_IN
                            // used on focus.
                            holder?.dragArrow?.setColorFilter(colorAccordingToTheme)
                        }

                        "container_eye" -> {
                            holder?.eyeIcon?.setColorFilter(colorAccordingToTheme)
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the stored state to the views without changing it.
     */
    private fun hideItem(alreadyHidden: String, holder: DragAndDropViewHolder?) {
        if (alreadyHidden == "true") {
            holder?.eyeIcon?.setImageResource(R.drawable.eye1_closed)
            holder?.tv_cat_name?.alpha = 0.4f
            holder?.eyeIcon?.alpha = 0.4f
        } else {
            holder?.eyeIcon?.setImageResource(R.drawable.eye1_open)
            holder?.tv_cat_name?.alpha = 1.0f
            holder?.eyeIcon?.alpha = 1.0f
        }
    }

    /**
     * Toggles the row's look and returns the new flag, which the caller stores back into
     * alreadyHidden.
     */
    private fun hideUnhideItem(alreadyHidden: String, holder: DragAndDropViewHolder?): String {
        return if (alreadyHidden == "false") {
            holder?.eyeIcon?.setImageResource(R.drawable.eye1_closed)
            holder?.tv_cat_name?.alpha = 0.4f
            holder?.eyeIcon?.alpha = 0.4f
            "true"
        } else {
            holder?.eyeIcon?.setImageResource(R.drawable.eye1_open)
            holder?.tv_cat_name?.alpha = 1.0f
            holder?.eyeIcon?.alpha = 1.0f
            "false"
        }
    }
}
