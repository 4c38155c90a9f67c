/*
 * Maps one series category for Gson. category_id is text and parent_id an Int, and each stays null
 * when its key is missing.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One category of player_api.php?action=get_series_categories.
 */
class GetSeriesStreamCategoriesCallback {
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
