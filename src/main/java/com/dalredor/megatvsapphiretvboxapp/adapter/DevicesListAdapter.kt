/*
 * Lists billing devices by name in a RecyclerView with single-choice radio buttons. The adapter
 * keeps the checked row as a position index; a row click stores it and rebinds every row, so only
 * that row's radio button shows checked. Each row also gets a focus listener that turns the name
 * and radio tint white while focused and back to the theme text colour when focus leaves.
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
import com.dalredor.megatvsapphiretvboxapp.pojo.BillingDeviceInfo
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class DevicesListAdapter(
    private val context: Context?,
    private var devicesList: List<BillingDeviceInfo>?,
) : RecyclerView.Adapter<DevicesListAdapter.ViewHolder>() {

    /**
     * Position of the checked row; -1 matches no position, so nothing is checked until a row is
     * clicked. It holds a position, not a device, so it is not tied to the list's contents.
     */
    private var activeDevice = -1
    override fun getItemCount(): Int {
        // A null list makes the !! throw, which the catch turns into zero rows.
        return try {
            devicesList!!.size
        } catch (e: Exception) {
            0
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Any failure while binding is swallowed, leaving the row with whatever it showed
            // before.
            val deviceObj = devicesList?.get(position)
            val deviceName = deviceObj?.devicename
            holder.tvName?.text = deviceName
            // A click records the position and rebinds the rows, since the checked state is
            // applied at bind time.
            holder.containerDeviceListItem?.setOnClickListener {
                activeDevice = position
                notifyDataSetChanged()
            }
            // Set on every bind, so recycled holders cannot keep a stale check from an earlier
            // position.
            holder.ivCheckbox?.isChecked = activeDevice == position
            holder.containerDeviceListItem?.onFocusChangeListener =
                OnFocusChangeAccountListener(holder)
        } catch (exception: Exception) {
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
        var ivCheckbox: RadioButton? = itemView.findViewById(R.id.iv_checkbox)
        var containerDeviceListItem: ConstraintLayout? = itemView.findViewById(R.id.cl_device_list)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.list_devices_adapter, parent, false)
        return ViewHolder(view)
    }

    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
    ) : View.OnFocusChangeListener {
        /**
         * Focus gives white text and radio tint; losing focus restores the theme's text_color
         * attribute for both.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                holder?.tvName?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
                holder?.ivCheckbox?.buttonTintList = ColorStateList.valueOf(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
            } else {
                val textColor = Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tvName?.setTextColor(textColor)
                holder?.ivCheckbox?.buttonTintList = ColorStateList.valueOf(textColor)
            }
        }
    }
}
