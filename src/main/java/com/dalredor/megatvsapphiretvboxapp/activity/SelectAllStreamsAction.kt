/*
 * Toggles select-all for the stream list the activity shows, working directly on the current
 * adapter's selection map, keyed by stream id or, for series, by series id. When the activity's
 * areAllStreamsSelected flag is set, each listed item's key is removed. Otherwise each listed item
 * is put into the map, replacing any entry with the same key. run() leaves areAllStreamsSelected
 * unchanged, so the flag must be updated elsewhere for the next call to act the other way.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

/**
 * Coroutine job method
 *
 */
class SelectAllStreamsAction (private val activity: AddIntoCustomCategoriesActivity) {

    /**
     * Coroutine job method
     */
    fun run() {
        // The adapter null check is part of the condition, so a live type with no live adapter
        // falls through to the series branch.
        if(activity.adapterType.toString().equals("live") && activity.liveAdapter != null){
            // Any exception is caught and dropped, and entries already changed before it stay
            // changed.
            try {
                // An absent or empty list leaves the selection as it was.
                if (activity.liveAdapter?.liveStreamsList != null && !activity.liveAdapter?.liveStreamsList!!.isEmpty()) {
                    if (activity.areAllStreamsSelected) {
                        for (item in activity.liveAdapter?.liveStreamsList!!) {
                            if (activity.liveAdapter != null) {
                                // The key is the stream id as text, for example 42 becomes "42",
                                // and it matches the key used by the put below.
                                activity.liveAdapter?.hashMappedOldSelectedData?.remove(
                                    item?.streamId.toString()
                                )
                            }
                        }
                    } else {
                        for (item in activity.liveAdapter?.liveStreamsList!!) {
                            // Outside a custom category, each item's customSid is set to its own
                            // categoryId before it is stored, so the stored stream carries its
                            // source category.
                            if (!activity.isCustomCategory) {
                                item?.customSid = item?.categoryId
                            }
                            if (activity.liveAdapter != null) {
                                activity.liveAdapter?.hashMappedOldSelectedData?.put(
                                    item?.streamId.toString(),
                                    item!!
                                )
                            }
                        }
                    }
                }
            }catch (e:Exception){

            }
        } else if(activity.adapterType.toString().equals("vod") && activity.moviesAdapter != null){
            // Same steps as the live branch, applied to the movies adapter and its map.
            try {
                if (activity.moviesAdapter?.movieStreamsList != null && !activity.moviesAdapter?.movieStreamsList!!.isEmpty()) {
                    if (activity.areAllStreamsSelected) {
                        for (item in activity.moviesAdapter?.movieStreamsList!!) {
                            if (activity.moviesAdapter != null) {
                                activity.moviesAdapter?.hashMappedOldSelectedData?.remove(
                                    item?.streamId.toString()
                                )
                            }
                        }
                    } else {
                        for (item in activity.moviesAdapter?.movieStreamsList!!) {
                            if (!activity.isCustomCategory) {
                                item?.customSid = item?.categoryId
                            }
                            if (activity.moviesAdapter != null) {
                                activity.moviesAdapter?.hashMappedOldSelectedData?.put(
                                    item?.streamId.toString(),
                                    item!!
                                )
                            }
                        }
                    }
                }
            }catch (e:Exception){

            }
        }else{
            // Reached for any other type, and also for live or vod when that adapter is null; only
            // a non-null series adapter is touched.
            if(activity.seriesAdapter != null) {
                try {
                    if (activity.seriesAdapter?.seriesStreamsList != null && !activity.seriesAdapter?.seriesStreamsList!!.isEmpty()) {
                        if (activity.areAllStreamsSelected) {
                            for (item in activity.seriesAdapter?.seriesStreamsList!!) {
                                if (activity.seriesAdapter != null) {
                                    activity.seriesAdapter?.hashMappedOldSelectedDataSeries?.remove(
                                        item?.seriesID.toString()
                                    )
                                }
                            }
                        } else {
                            for (item in activity.seriesAdapter?.seriesStreamsList!!) {
                                if (!activity.isCustomCategory) {
                                    // Series items get refCatId from categoryId in place of
                                    // customSid.
                                    item?.refCatId = item?.categoryId
                                }
                                if (activity.seriesAdapter != null) {
                                    // Series are keyed by seriesID as text, so selecting the same
                                    // series twice keeps a single entry.
                                    activity.seriesAdapter?.hashMappedOldSelectedDataSeries?.put(
                                        item?.seriesID.toString(),
                                        item!!
                                    )
                                }
                            }
                        }
                    }
                }catch (e:Exception){

                }
            }
        }
    }

}
