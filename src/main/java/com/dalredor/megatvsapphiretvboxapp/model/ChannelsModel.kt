/*
 * @JvmField makes id, name and logo plain public fields for Java callers, while category_id keeps
 * a getter.
 */
package com.dalredor.megatvsapphiretvboxapp.model

class ChannelsModel(@JvmField val id : String,
                    @JvmField val name: String,
                    @JvmField val logo : String,
                    val category_id : String)
