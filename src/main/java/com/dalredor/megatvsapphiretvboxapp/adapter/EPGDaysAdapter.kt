/*
 * Lists day filter options for TVGuideActivity, one row per option with its displayTitle and a
 * radio button, and uses the same row layout as the time-of-day adapter. The activity stores which
 * day index is selected. Binding compares each position with that index, and a click stores the
 * clicked position and then refreshes the whole list. Focus changes switch a row between white and
 * the theme text colour.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideActivity
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FilterOption

class EPGDaysAdapter(
    private val context: Context,
    private val epgDaysList: List<FilterOption>?
) : RecyclerView.Adapter<EPGDaysAdapter.ViewHolder>() {

    /**
     * Returns zero when the list is null, which keeps the get(position) call in onBindViewHolder
     * from running.
     */
    override fun getItemCount(): Int {
        return epgDaysList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val epgDaysItem = epgDaysList?.get(position)
            holder.tvName?.text = epgDaysItem?.displayTitle

            try {
                // Rows stay unchecked or checked only according to
                // getCurrentlySelectedEPGDaysFilterIndex. If the index is 0 in a list of four
                // days, only the first row is checked.
                if (context is TVGuideActivity) {
                    if (context.getCurrentlySelectedEPGDaysFilterIndex() == position) {
                        holder.ivCheckbox?.isChecked = true
                    } else {
                        holder.ivCheckbox?.isChecked = false
                    }
                }
            } catch (e: Exception) {
            }

            // The position captured here is the one from this bind. notifyDataSetChanged rebinds
            // every row, which installs fresh listeners with current positions.
            holder.containerDaysListItem?.setOnClickListener {
                try {
                    if (context is TVGuideActivity)
                        context.setCurrentlySelectedEPGDaysFilterIndex(position)
                } catch (e: Exception) {
                }

                // The whole list is refreshed so that the old selection's radio button is cleared
                // along with setting the new one.
                notifyDataSetChanged()
            }

            // A new listener is attached on each bind and holds this holder, so colours apply to
            // whichever row the holder shows now.
            holder.containerDaysListItem?.onFocusChangeListener =
                OnFocusChangeAccountListener(holder)
        } catch (e: Exception) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mInflater = LayoutInflater.from(context)
        val view = mInflater.inflate(R.layout.epg_days_adapter_layout, parent, false)
        return ViewHolder(view)
    }

    inner class OnFocusChangeAccountListener(private val holder: ViewHolder?) :
        View.OnFocusChangeListener {
        /**
         * Focus gives white text and tint. Losing focus restores the colour resolved from
         * R.attr.text_color through Common.getColorAccordingToTheme.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                val textColorTitle = ResourcesCompat.getColor(
                    context.resources,
                    R.color.white,
                    null
                )
                holder?.tvName?.setTextColor(textColorTitle)

                holder?.ivCheckbox?.buttonTintList =
                    ColorStateList.valueOf(textColorTitle)
            } else {
                val textColorTitle = Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tvName?.setTextColor(textColorTitle)

                holder?.ivCheckbox?.buttonTintList =
                    ColorStateList.valueOf(textColorTitle)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var tvName: TextView? = null
        var ivCheckbox: RadioButton? = null
        var containerDaysListItem: ConstraintLayout? = null

        /**
         * The views are resolved from the inflated row once, and the bind code reuses them.
         */
        init {
            tvName = itemView.findViewById(R.id.tv_name)
            ivCheckbox = itemView.findViewById(R.id.iv_checkbox)
            containerDaysListItem = itemView.findViewById(R.id.cl_days_list)
        }
    }
}
