/*
 * Implements ProgramGuideChannel by storing each constructor argument as a read-only property.
 */
package com.dalredor.megatvsapphiretvboxapp.model

import android.text.Spanned
import com.dalredor.megatvsapphiretvboxapp.entity.ProgramGuideChannel

class ProgramGuideChannelImpl(
    override val id: String,
    override val name: Spanned?,
    override val imageUrl: String?,
    override val index: Int?,
    override val hasTVArchive: String?,
) : ProgramGuideChannel
