package com.dalredor.megatvsapphiretvboxapp.fragment

/**
 * One recently watched movie read from the realtime database (AppConst.movieRecentList). HomeFragment
 * fills id and title with the stored key and uses them to find the stream.
 */
data class Category(
    var id: String? = null,
    var title: String? = null,
    var parentId: String? = null,
    var categoryId: String? = null
)
