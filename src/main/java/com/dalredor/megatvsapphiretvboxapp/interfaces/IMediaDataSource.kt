package com.dalredor.megatvsapphiretvboxapp.interfaces

interface IMediaDataSource {
        /**
         * Copies up to size bytes from position into buffer at offset; returns an Int count.
         */
        fun readAt(position: Long, buffer: ByteArray?, offset: Int, size: Int): Int

        val size: Long
        fun close()
}
