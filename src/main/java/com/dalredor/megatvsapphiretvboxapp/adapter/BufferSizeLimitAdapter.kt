/*
 * Lists buffer sizes from itemsList and shows a tick on the row at positionToSelect. A click moves
 * positionToSelect to that row. When the context is a SettingsActivity, the click also stores the
 * value under AppConst.LOGIN_PREF_BUFFER_SIZE and calls updateBufferSizeLimitSettings with it. All
 * rows are then rebound so only the new row shows the tick. Focus changes tint the title and tick
 * white, or back to the theme text color.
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
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class BufferSizeLimitAdapter(
    private val context: Context,
    private val itemsList: ArrayList<Int>?,
    private var positionToSelect: Int
) : RecyclerView.Adapter<BufferSizeLimitAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        // Requires a non-null itemsList.
        return itemsList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Shows the raw number, so an entry of 64 displays as "64".
            holder.tvTitle?.text = itemsList?.get(position).toString()
            // INVISIBLE rather than GONE keeps the tick's layout space, so unticked rows keep the
            // same layout as the ticked one.
            if (position == positionToSelect) holder.ivTick?.visibility =
                View.VISIBLE else holder.ivTick?.visibility = View.INVISIBLE
            holder.llContainer?.setOnClickListener {
                // position is captured at bind time, and it is the value that becomes the new
                // selection.
                positionToSelect = position
                // Persist the chosen buffer size and let the settings screen refresh
                if (context is SettingsActivity) {
                    // The value is written with apply, which saves asynchronously, before the
                    // settings screen is told the new size.
                    context.sharedPrefs?.edit()?.putInt(
                        AppConst.LOGIN_PREF_BUFFER_SIZE, itemsList?.get(position)!!
                    )?.apply()
                    context.updateBufferSizeLimitSettings(itemsList?.get(position).toString())
                }
                // Rebinding every row is what hides the tick on the previously selected row.
                notifyDataSetChanged()
            }
            holder.llContainer?.onFocusChangeListener =
                OnFocusChangeAccountListener(holder, position)
        } catch (e: Exception) {
            return
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_buffer_size_limit_adapter, parent, false)
        return ViewHolder(view)
    }

    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        var position: Int
    ) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val color: Int
            if (hasFocus) {
                try {
                    // SRC_IN tints only the tick's non-transparent pixels white.
                    holder?.ivTick?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    holder?.tvTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                } catch (e: Exception) {
                    // If a color lookup fails, the rest of the focus recolor is skipped.
                    return
                }
            } else {
                color = Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tvTitle?.setTextColor(color)
                // The single-argument setColorFilter uses SRC_ATOP, which replaces the white
                // SRC_IN tint applied on focus.
                holder?.ivTick?.setColorFilter(color)
            }
        }
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter; fields stay null if the
     * layout lacks the ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTick: ImageView? = null
        var tvTitle: TextView? = null
        var llContainer: ConstraintLayout? = null

        init {
            ivTick = itemView.findViewById(R.id.iv_tick)
            tvTitle = itemView.findViewById(R.id.tv_title)
            llContainer = itemView.findViewById(R.id.ll_container)
        }
    }
}
