/*
 * Shows each language name with a tick on positionToSelect. A click moves the tick and redraws
 * every row. Inside SettingsActivity the click also saves the name and, if the row was not already
 * ticked, recreates the activity. Focus turns the title and tick white; losing focus returns them
 * to the theme text colour.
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

/**
 * Lists the app languages. positionToSelect is the ticked row; a click stores that language name
 * (LOGIN_PREF_SELECTED_LANGUAGE, read by BaseActivity.attachBaseContext) and recreates the
 * settings screen so the new locale applies.
 */
class LanguageAdapter(
    private val context: Context,
    private val itemsList: ArrayList<String>?,
    private var positionToSelect: Int
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    /**
     * A null list shows no rows.
     */
    override fun getItemCount(): Int = itemsList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.tvTitle?.text = itemsList?.get(position)
            if (position == positionToSelect) holder.ivTick?.visibility =
                View.VISIBLE else holder.ivTick?.visibility = View.INVISIBLE
            holder.llContainer?.setOnClickListener {
                // Worked out before positionToSelect moves, so clicking the ticked row saves again
                // but does not recreate.
                val changed = positionToSelect != position
                positionToSelect = position
                // Redraws every row so the old tick is cleared and only the new one shows.
                notifyDataSetChanged()
                // Outside SettingsActivity only the tick moves and nothing is stored.
                if (context is SettingsActivity) {
                    // The stored value is the language name, not its index.
                    context.sharedPrefs?.edit()?.putString(
                        AppConst.LOGIN_PREF_SELECTED_LANGUAGE, itemsList?.get(position)
                    )?.apply()
                    if (changed) context.recreate()
                }
            }
            holder.llContainer?.onFocusChangeListener = OnFocusChangeAccountListener(holder)
        } catch (e: Exception) {
            return
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Rows reuse layout_buffer_size_limit_adapter, which must hold iv_tick, tv_title and
        // ll_container; a missing id leaves its field null and the calls on it are skipped.
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_buffer_size_limit_adapter, parent, false)
        return ViewHolder(view)
    }

    inner class OnFocusChangeAccountListener(private val holder: ViewHolder?) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Focus tints the tick with SRC_IN; the unfocused branch uses setColorFilter's default
            // mode.
            if (hasFocus) {
                try {
                    val white = ResourcesCompat.getColor(context.resources, R.color.white, null)
                    holder?.ivTick?.setColorFilter(white, PorterDuff.Mode.SRC_IN)
                    holder?.tvTitle?.setTextColor(white)
                } catch (e: Exception) {
                    return
                }
            } else {
                val color = Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tvTitle?.setTextColor(color)
                holder?.ivTick?.setColorFilter(color)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTick: ImageView? = itemView.findViewById(R.id.iv_tick)
        var tvTitle: TextView? = itemView.findViewById(R.id.tv_title)
        var llContainer: ConstraintLayout? = itemView.findViewById(R.id.ll_container)
    }
}
