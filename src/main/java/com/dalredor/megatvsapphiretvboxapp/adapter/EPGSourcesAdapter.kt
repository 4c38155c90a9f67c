/*
 * Binds each EPGSourcesModel to a row with its name, address and type, and checks the radio of the
 * default source. A click looks up the fragment in fl_third_container_fragments of the hosting
 * SettingsActivity and, when that fragment is an EPGSourceFragment, asks it to show the edit
 * popup. A focus listener per row recolours the name and the radio. Clicks work only when context
 * is a SettingsActivity; otherwise the cast throws, the exception is swallowed and the row does
 * nothing.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGSourceFragment
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Lists the playlist's EPG sources on the EPG sources settings page; the active (default) source
 * is checked. Choosing a source opens EPGSourceFragment's edit popup for it.
 */
class EPGSourcesAdapter(
    private val context: Context,
    private val epgSources: ArrayList<EPGSourcesModel>
) : RecyclerView.Adapter<EPGSourcesAdapter.ViewHolder>() {

    override fun getItemCount(): Int = epgSources.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_epg_sources_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A failure while binding is swallowed, leaving the row with what it showed before.
        try {
            val source = epgSources[position]
            holder.tvName?.text = source.name
            holder.tvUrl?.text = source.epgurl
            holder.tvType?.text = source.source_type
            // Only the string "1" checks the radio; "0", any other value or null leave it
            // unchecked.
            holder.rbActive?.isChecked = source.default_source == "1"

            // The source is captured at bind time, so the popup edits the item bound here.
            holder.container?.setOnClickListener {
                try {
                    val fragment = (context as SettingsActivity).supportFragmentManager
                        .findFragmentById(R.id.fl_third_container_fragments)
                    if (fragment is EPGSourceFragment) {
                        fragment.showEPGEditSourcePopUp(source)
                    }
                } catch (_: Exception) {
                }
            }
            holder.container?.onFocusChangeListener = OnFocusChangeAccountListener(holder)
        } catch (_: Exception) {
        }
    }

    inner class OnFocusChangeAccountListener(private val holder: ViewHolder) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Focused rows use white and unfocused rows the theme's text_color; the same colour
            // goes to the name and the radio tint, while the address and type keep theirs.
            val color = if (hasFocus) {
                ResourcesCompat.getColor(context.resources, R.color.white, null)
            } else {
                Common.getColorAccordingToTheme(context, R.attr.text_color)
            }
            holder.tvName?.setTextColor(color)
            holder.rbActive?.buttonTintList = ColorStateList.valueOf(color)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout? = itemView.findViewById(R.id.cl_epg_source)
        val rbActive: RadioButton? = itemView.findViewById(R.id.rb_active_source)
        val tvName: TextView? = itemView.findViewById(R.id.tv_source_name)
        val tvUrl: TextView? = itemView.findViewById(R.id.tv_source_url)
        val tvType: TextView? = itemView.findViewById(R.id.tv_source_type)
    }
}
