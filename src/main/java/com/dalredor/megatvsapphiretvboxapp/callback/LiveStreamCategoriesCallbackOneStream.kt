/*
 * Wraps the category list Gson reads from "content". Each item carries the same three keys as the
 * player_api category model.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of play/b2c/v1/categories/{live|vod|series}: the categories in "content".
 */
class LiveStreamCategoriesCallbackOneStream {
    /**
     * The JvmName frees the getCategoryList JVM name for the explicit function below; without it
     * the two would clash.
     */
    @SerializedName("content")
    @Expose
    @get:JvmName("categoryListValue")
    var categoryList: ArrayList<Content>? = null

    fun getCategoryList(): ArrayList<Content>? = categoryList

    /** One OneStream category. */
    class Content {
        @SerializedName("category_id")
        @Expose
        var categoryId: String? = null

        @SerializedName("category_name")
        @Expose
        var categoryName: String? = null

        @SerializedName("parent_id")
        @Expose
        var parentId: Int? = null
    }
}
