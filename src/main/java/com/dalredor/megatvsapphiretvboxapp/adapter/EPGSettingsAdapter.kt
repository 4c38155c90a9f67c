/*
 * Feeds the rows of an EPG settings sub-menu and, as each row gains focus, swaps the fragment
 * shown in the settings screen's third pane to match that row. Binding fills the title and icon
 * from a SettingsSubOptionsModel and attaches a focus listener bound to that row's position. On
 * focus, the listener recolours the row to white, sends the row name to SettingsActivity as the
 * third-pane title, and picks a fragment by the row's fragmentNames string. On focus loss, the row
 * returns to the theme's text colour. The adapter only works inside SettingsActivity, because the
 * listener casts the context to it.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.core.content.res.ResourcesCompat
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGDaysFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGSourceFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGTimelineFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EmptyFragment
import com.dalredor.megatvsapphiretvboxapp.model.SettingsSubOptionsModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * A null itemsList is allowed and yields an empty list, since getItemCount falls back to 0.
 */
class EPGSettingsAdapter(private val context: Context, private val itemsList: ArrayList<SettingsSubOptionsModel>?) :
    RecyclerView.Adapter<EPGSettingsAdapter.ViewHolder>() {

    override fun getItemCount() = itemsList?.size ?: 0


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            // The subtitle is always hidden, so each row shows only its title, icon and arrow.
            holder.tvSettingsSubTitle?.visibility = View.GONE
            holder.tvSettingsTitle?.text = itemsList?.get(position)?.settingsName
            // The icon is a drawable resource id; if it is null, the !! throws, the catch below
            // swallows it, and the focus listener on the next line is never attached for that row.
            holder.ivSettings?.setImageResource(itemsList?.get(position)?.settingsIcons!!)

            // The listener keeps the position from bind time, so it must be replaced on every bind
            // for recycled views to point at their current item.
            holder.llContainer?.onFocusChangeListener = OnFocusChangeAccountListener(holder,position)
        }catch (e:Exception){

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val inflate = inflater.inflate(R.layout.settings_adapter_sub_items, parent, false)

        return ViewHolder(inflate!!)
    }


    /**
     * Focus is the trigger for navigation here: moving the D-pad over a row is enough to change
     * the third pane, with no click.
     */
    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        var position: Int
    ) :
        View.OnFocusChangeListener {

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                try{
                    (context as SettingsActivity).updateThirdFragmentTitle(itemsList?.get(position)?.settingsName)

                    holder?.ivSettings?.setColorFilter(
                        ResourcesCompat.getColor(
                            (context as SettingsActivity).resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    holder?.ivArrowRight?.setColorFilter(
                        ResourcesCompat.getColor(
                            (context as SettingsActivity).resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    holder?.tvSettingsTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            (context as SettingsActivity).resources,
                            R.color.white,
                            null
                        )
                    )
                    holder?.tvSettingsSubTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            (context as SettingsActivity).resources,
                            R.color.white,
                            null
                        )
                    )
                    // Rows are matched to fragments by exact fragmentNames string; for example,
                    // "fragment_epg_days" loads EPGDaysFragment, and any unmatched or null name
                    // falls through to EmptyFragment.
                    if (itemsList?.get(position)?.fragmentNames == "fragment_epg_source") {
                        // The type check skips the transaction when the pane already holds this
                        // fragment, so refocusing the same row does not rebuild it or replay the
                        // fade.
                        if (context.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is EPGSourceFragment) {
                            val fragment = EPGSourceFragment()
                            val transaction = context.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(
                                R.anim.fade_in,
                                R.anim.fade_out
                            ) // fade_in and fade_out are animation resources
                            transaction.replace(R.id.fl_third_container_fragments, fragment).commit()
                        }
                    } else if (itemsList?.get(position)?.fragmentNames == "fragment_epg_days") {
                        if (context.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is EPGDaysFragment) {
                            val fragment = EPGDaysFragment()
                            val transaction = context.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(
                                R.anim.fade_in,
                                R.anim.fade_out
                            ) // fade_in and fade_out are animation resources
                            transaction.replace(R.id.fl_third_container_fragments, fragment).commit()
                        }
                    }
                    else if (itemsList?.get(position)?.fragmentNames == "fragment_epg_timeline") {
                        if (context.supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments) !is EPGTimelineFragment) {
                            val fragment = EPGTimelineFragment()
                            val transaction = context.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(
                                R.anim.fade_in,
                                R.anim.fade_out
                            ) // fade_in and fade_out are animation resources
                            transaction.replace(R.id.fl_third_container_fragments, fragment).commit()
                        }
                    }
                    else {
                        // Unlike the branches above, this one has no type check and replaces the
                        // pane with a new EmptyFragment on every focus.
                        val fragment = EmptyFragment()
                        val transaction = context.supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(
                            R.anim.fade_in,
                            R.anim.fade_out
                        ) // fade_in and fade_out are animation resources
                        transaction.replace(R.id.fl_third_container_fragments, fragment).commit()
                    }

                } catch (ex: Exception) {
                }
            } else {
                // The unfocused colour comes from the theme's text_color attribute rather than a
                // fixed colour, so it follows whichever theme is active.
                val theme =
                    Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.tvSettingsTitle?.setTextColor(theme)
                holder?.tvSettingsSubTitle?.setTextColor(theme)
                holder?.ivSettings?.setColorFilter(theme)
                holder?.ivArrowRight?.setColorFilter(theme)
            }
        }
    }

    /**
     * Every view is looked up once per inflated row; ivArrowRight uses a hard cast, so the layout
     * must contain an ImageView with that id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivSettings: ImageView? = itemView.findViewById(R.id.iv_settings)
        var ivArrowRight: ImageView? = itemView.findViewById<View>(R.id.iv_arrow_right) as ImageView
        var tvSettingsTitle: TextView? = itemView.findViewById(R.id.tv_settings_title)
        var tvSettingsSubTitle: TextView? = itemView.findViewById(R.id.tv_settings_subtitle)
        var llContainer: ConstraintLayout? = itemView.findViewById(R.id.ll_container)
    }

}
