package com.dalredor.megatvsapphiretvboxapp.utils

import com.dalredor.megatvsapphiretvboxapp.R

/** Backgrounds of the four circular PIN fields of the parental PIN dialog: plain and selected. */
class DimmMatrix {
    val circularDrawableId: Int = R.drawable.shape_pin_field_circular
    val circularDrawableIdSelection: Int = R.drawable.shape_pin_field_circular_selected
}
