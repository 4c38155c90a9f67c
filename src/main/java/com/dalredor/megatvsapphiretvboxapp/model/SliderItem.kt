package com.dalredor.megatvsapphiretvboxapp.model

/**
 * An image of the slider with its text.
 */
class SliderItem {
    var description: String? = null
    var imageUrl: String? = null
}
