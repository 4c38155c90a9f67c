/*
 * Binds a list of slides into an auto image slider. Each position gets its description text and a
 * drawable image. The description colour is the theme text colour, which is read whenever a view
 * holder is created and shared by every slide.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.SliderItem
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapterExample(private val context: Context, sliderItem: ArrayList<SliderItem>) : SliderViewAdapter<SliderAdapterExample.SliderAdapterVH>() {
    /**
     * Set in init to the constructor's list itself, not a copy, so later changes to that list show
     * up in getCount and binding.
     */
    private var mSliderItems: List<SliderItem> = ArrayList()
    private var slider_desc_text_color: Int = 0

    init {
        mSliderItems = sliderItem
    }
    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        // With a null parent, the layout's root layout params are not resolved against the slider
        // container.
        val inflate: View = LayoutInflater.from(parent.context).inflate(R.layout.image_slider_layout_item, null)
        slider_desc_text_color = Common.getColorAccordingToTheme(context, R.attr.text_color)
        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH?, position: Int) {
        val sliderItem: SliderItem = mSliderItems[position]
        // A null holder skips every update below.
        viewHolder?.textViewDescription?.text = sliderItem.description

        viewHolder?.textViewDescription?.setTextColor(slider_desc_text_color)

        // imageUrl is passed as a drawable resource id, so it must be an Int resource, not a web
        // address.
        viewHolder?.imageViewBackground?.setImageResource(sliderItem.imageUrl)
    }

    override fun getCount(): Int {
        return mSliderItems.size
    }

    inner class SliderAdapterVH(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        var itemVieww: View
        var imageViewBackground: ImageView
        var textViewDescription: TextView

        init {
            imageViewBackground = itemView.findViewById(R.id.iv_slider_image)
            textViewDescription = itemView.findViewById(R.id.tv_info)
            itemVieww = itemView
        }
    }
}
