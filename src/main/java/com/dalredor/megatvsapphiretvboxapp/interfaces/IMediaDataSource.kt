package com.dalredor.megatvsapphiretvboxapp.interfaces

/**
 * Copies up to size bytes from position into buffer at offset; returns an Int count.
 * The app's second name of the player's own media data source (readAt, size, close).
 */
typealias IMediaDataSource = tv.danmaku.ijk.media.player.misc.IMediaDataSource
