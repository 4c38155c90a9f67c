package com.dalredor.megatvsapphiretvboxapp.entity

import android.text.Spanned

/**
 * A channel row of the TV-guide grid (implemented by model/ProgramGuideChannelImpl).
 */
interface ProgramGuideChannel {
    val id: String
    val name: Spanned?
    val imageUrl: String?
    val index: Int?
    val hasTVArchive: String?
}
