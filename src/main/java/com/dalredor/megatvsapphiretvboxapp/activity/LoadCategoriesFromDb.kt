package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Appends to the current lists without clearing them, so a second call repeats every entry. Hidden
 * categories load last, so the filter sees all three lists.
 */
suspend fun DragAndDropActivity.loadCategoriesFromDb() {
    // Any exception ends the rest of the load silently. Lists filled before it keep their entries,
    // and filtering is skipped.
    try {
        //get all Live Categories from DB
        liveCategoryList.addAll(Common.repo?.getAllliveCategoriesForParental()
            ?: ArrayList<LiveStreamCategoryIdDBModel>())

        //add default uncategorized entry to live list
        if (!isUncatCategoryAlreadyExists("live")) {
            // A null repo yields 0, so no uncategorized entry is added.
            val liveUncat = Common.repo?.getUncatCount(
                "-2",
                "live",
                Common.getCurrentAPPType(this@loadCategoriesFromDb),
                true
            ) ?: 0
            if (liveUncat != 0) {
                // Only a positive count adds the entry. It goes after the DB categories, so it is
                // listed last.
                if (liveUncat > 0) {// means we dont have to Show uncategorized 0 or -ve times
                    val liveStreamCategoryIdDBModel = LiveStreamCategoryIdDBModel()
                    liveStreamCategoryIdDBModel.liveStreamCategoryID = "-2"
                    liveStreamCategoryIdDBModel.liveStreamCategoryName =
                        resources.getString(R.string.uncategories)
                    // The counter carries the uncategorized count, which is always at least 1
                    // here.
                    liveStreamCategoryIdDBModel.liveStreamCounter = liveUncat
                    liveCategoryList.add(liveStreamCategoryIdDBModel)
                }
            }
        }

        //get all Movie Categories from DB
        movieCategoryList.addAll(Common.repo?.getAllMovieCategoriesHavingParentIdZeroForParental()
            ?: ArrayList<LiveStreamCategoryIdDBModel>())

        //add default uncategorized entry to movie list
        if (!isUncatCategoryAlreadyExists("movies")) {
            // The list key is "movies" but the count type is "movie", and each is used as it
            // stands.
            val movieUncat = Common.repo?.getUncatCount(
                "-3",
                "movie",
                Common.getCurrentAPPType(this@loadCategoriesFromDb),
                true
            ) ?: 0

            // Same rule as live: a zero or negative count adds no entry.
            if (movieUncat > 0) {// means we dont have to Show uncat 0 times
                val movieStreamCategoryIdDBModel = LiveStreamCategoryIdDBModel()
                movieStreamCategoryIdDBModel.liveStreamCategoryID = "-3"
                movieStreamCategoryIdDBModel.liveStreamCategoryName =
                    resources.getString(R.string.uncategories)
                movieStreamCategoryIdDBModel.liveStreamCounter = movieUncat
                movieCategoryList.add(movieStreamCategoryIdDBModel)
            }
        }

        //get all Series Categories from DB
        seriesCategoryList.addAll(Common.repo?.getAllSeriesCategoriesForParental()
            ?: ArrayList<LiveStreamCategoryIdDBModel>())

        //add default uncategorized entry to series list
        if (!isUncatCategoryAlreadyExists("series")) {
            // Series uses its own count query with the ID -5; a null repo gives 0.
            val seriesUncat = Common.repo?.getUncatCountSeries(
                "-5",
                true,
                Common.getCurrentAPPType(this@loadCategoriesFromDb)
            ) ?: 0
            if (seriesUncat > 0) {// means we dont have to Show uncat 0 times
                val seriesStreamCategoryIdDBModel = LiveStreamCategoryIdDBModel()
                seriesStreamCategoryIdDBModel.liveStreamCategoryID = "-5"
                seriesStreamCategoryIdDBModel.liveStreamCategoryName =
                    resources.getString(R.string.uncategories)
                seriesStreamCategoryIdDBModel.liveStreamCounter = seriesUncat
                seriesCategoryList.add(seriesStreamCategoryIdDBModel)
            }
        }

        //get Hidden Categories from DB And Store In Temp List
        hiddenCategoriesListTemp.addAll(Common.repo?.getAllHiddenCategoriesFromDB(
            Common.getUserID(this@loadCategoriesFromDb)
        ) ?: ArrayList<PasswordStatusDBModel>())

        // Filter All List
        filterSectionWiseCategoriesList()

    } catch (e: java.lang.Exception) {
    }
}
