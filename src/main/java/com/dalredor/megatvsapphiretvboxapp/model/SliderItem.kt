package com.dalredor.megatvsapphiretvboxapp.model

/**
 * An image of the slider with its text; imageUrl holds a drawable resource id.
 */
class SliderItem {
    var description: String? = null
    var imageUrl: Int = 0
}
