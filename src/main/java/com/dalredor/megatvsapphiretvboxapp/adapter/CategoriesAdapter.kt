/*
 * Lists category names in a RecyclerView, each item showing a scrolling name label. When an item
 * gains focus, its bound position is written to AppConst.CURRENT_LIVE_CATEGORY_INDEX, which is a
 * static shared with other code. Focus listeners are recreated on every bind so that they carry
 * the current position. The click listener is set once per holder when it is created, and it reads
 * the holder's position at click time.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.CategoriesModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

class CategoriesAdapter(
    con: Context,
    cAndCModels: ArrayList<CategoriesModel>
) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder?>() {

    private var mRecyclerView: RecyclerView? = null
    private var CategoriesModels: ArrayList<CategoriesModel> = ArrayList()

    private val context: Context
    private val handler: Handler

    init {
        CategoriesModels = cAndCModels
        context = con;
        handler = Handler();
    }

    override fun getItemCount(): Int {
        return CategoriesModels.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps a reference to the RecyclerView this adapter is attached to.
        this.mRecyclerView = recyclerView
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategoryName : TextView = itemView.findViewById(R.id.tv_category_name)
        var clCategoriesAdapter : ConstraintLayout = itemView.findViewById(R.id.cl_live_category)

    }

    inner class OnFocusChangeAccountListener constructor(
        viewHolder: ViewHolder?, private val position: Int
    ) : View.OnFocusChangeListener {

        private fun performScaleXAnimation(to: Float) {

        }

        private fun performScaleYAnimation(to: Float) {

        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {

            // Only focus gain writes the index, so after focus leaves, the value still names the
            // last focused item. The position is the one captured at bind time.
            if (hasFocus) {
                AppConst.CURRENT_LIVE_CATEGORY_INDEX = position
            }

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvCategoryName.text = CategoriesModels[position].categoryName
        // Setting the label selected lets a marquee-ellipsized TextView scroll without needing
        // focus.
        holder.tvCategoryName.isSelected = true
        holder.clCategoriesAdapter.onFocusChangeListener = OnFocusChangeAccountListener(
            holder, position
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.live_categories_adapter, parent, false)
        val holder = ViewHolder(itemView)

        holder.clCategoriesAdapter.setOnClickListener { v -> // Handle the click event
            if (context is DashboardTVActivity) {
                // The position is read at click time because the holder may have been rebound to
                // another item since creation. If that position has no entry, the lookup throws
                // and the catch uses the first category instead, which throws again on an empty
                // list.
                val position = holder.bindingAdapterPosition
                var categoryName :String = ""
                categoryName = try {
                    CategoriesModels[position].categoryName
                } catch (e: Exception) {
                    CategoriesModels[0].categoryName;
                }

            }
        }

        return holder
    }
}
