/*
 * Lists font-size labels as radio-button rows and marks the one equal to the current fontSize
 * string. Clicking a row stores that label as the new fontSize, passes it to
 * OnFontSizeSelectionListener and rebinds every row, so that only matching rows stay checked.
 * Focus turns the row's text and radio tint white, and losing focus restores the theme's text
 * colour. The selection is kept only in this adapter's fontSize field; the caller learns of
 * changes through the listener.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.core.content.res.ResourcesCompat
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnFontSizeSelectionListener
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class FontSizeAdapterPlayer(
    private val context: Context?,
    private var fontSizeList: ArrayList<String>,
    private var fontSize: String?,
    private var onFontSizeSelectionListener: OnFontSizeSelectionListener?

) : RecyclerView.Adapter<FontSizeAdapterPlayer.ViewHolder>() {

    override fun getItemCount(): Int {
        try {
            return fontSizeList.size
        }catch (e:Exception){
            return 0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val itemData = fontSizeList[position]
            holder.tvName?.text = itemData
            holder.containerDeviceListItem?.setOnClickListener {
                // The local fontSize is updated before the rebind so that the check below picks
                // the new row; for example, with ["Small","Medium","Large"] and "Small" selected,
                // clicking "Medium" checks row 1 and clears rows 0 and 2.
                fontSize = fontSizeList[position]
                onFontSizeSelectionListener?.onSelectedFontSize(fontSizeList[position])
                notifyDataSetChanged()
            }
            // Matching is by string equality, so a null fontSize checks no row, and duplicate
            // labels would all be checked together.
            if (fontSize == fontSizeList[position]) {
                holder.ivCheckbox?.isChecked = true
            } else {
                holder.ivCheckbox?.isChecked = false
            }
            // A new listener is set on every bind because recycled holders would otherwise keep
            // the listener made for an earlier holder binding.
            holder.containerDeviceListItem?.onFocusChangeListener =
                OnFocusChangeAccountListener(
                    holder
                )
        }catch (e:Exception){

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The inflater comes from the adapter's own context rather than the parent's.
        val inflater = LayoutInflater.from(context)
        val inflate = inflater.inflate(R.layout.list_devices_adapter, parent, false)
        return ViewHolder(inflate)
    }


    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?
    ) :
        View.OnFocusChangeListener {

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                holder?.tvName?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                holder?.ivCheckbox?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
            } else {
                // The unfocused colour is resolved from the theme's text_color attribute each
                // time, and it drives both the label and the radio tint.
                val theme =
                    Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tvName?.setTextColor(theme)
                holder?.ivCheckbox?.buttonTintList = ColorStateList.valueOf(theme)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
        var ivCheckbox: RadioButton? = itemView.findViewById(R.id.iv_checkbox)
        var containerDeviceListItem: ConstraintLayout? =
            itemView.findViewById(R.id.cl_device_list)
    }

}
