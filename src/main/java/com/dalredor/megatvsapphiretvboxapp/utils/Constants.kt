package com.dalredor.megatvsapphiretvboxapp.utils

import com.dalredor.megatvsapphiretvboxapp.R

/** Theme attributes that screens resolve with Common.getColorAccordingToTheme. */
object Constants {
    /** The colour of an unfocused row's text and radio button. */
    @JvmField
    val FOLDER_AREA = R.attr.text_color
}
