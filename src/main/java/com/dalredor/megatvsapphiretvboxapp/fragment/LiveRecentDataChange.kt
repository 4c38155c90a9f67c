/*
 * Rebuilds the recently watched live channels from a Firebase snapshot. Child keys are ordered,
 * each is looked up in the repository on the IO dispatcher, and the results fill
 * AppConst.liveRecentList and the left category adapter. When category "-6" is selected, the
 * channels adapter and liveListDetailAvailableChannelsPlayer also get fresh copies, and the
 * currently playing channel's position is recorded. An empty result removes the recent row.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.google.firebase.database.DataSnapshot
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LiveFragment.onRecentDataChange(rootSnapshot: DataSnapshot) {
    val keyRecent = ArrayList<LiveStreamsDBModel>()
    val keyIdsRecent = ArrayList<String?>()
    val keyByTimeRecent = HashMap<String?, Long>()


    for (childSnapshot in rootSnapshot.children) {
        val item = childSnapshot.value

        // A child with a Long value goes into keyByTimeRecent under its key; any other child is
        // added to keyIdsRecent once, in snapshot order, with duplicate keys skipped.
        if (item != null && item is Long) {
            keyByTimeRecent[childSnapshot.key] = item
        } else {
            if (!keyIdsRecent.contains(childSnapshot.key)) {
                keyIdsRecent.add(childSnapshot.key)
            }
        }
    }

    // Example: non-Long keys [a] and Long entries {b=5, c=9} give [a, b, c] after appending in
    // ascending order, then [c, b, a] after reversing, so the highest Long comes first and
    // non-Long keys end up last.
    if (keyByTimeRecent.isNotEmpty()) {
        //sorting recently watched from last index
        val liveListTemp = keyByTimeRecent.toList().sortedBy {
            //from lowest to highest
            it.second
        }.toMap()

        liveListTemp.entries.forEach {
            keyIdsRecent.add(it.key)
        }
        // Reversal happens only when Long entries exist; otherwise non-Long keys keep their
        // snapshot order.
        keyIdsRecent.reverse()
    }

    // Cleared before the lookup, so the list stays empty when no ids are found.
    AppConst.liveRecentList.clear()

    withContext(Dispatchers.IO) {
        // getting data from DB
        if (keyIdsRecent.isNotEmpty()){
            // for recently play adapter
            for (idRecent in keyIdsRecent) {
                // A null model, or a null repo, is replaced by an empty LiveStreamsDBModel, so
                // keyRecent gets one entry per id and is empty only when keyIdsRecent is.
                val singleModel = Common.repo?.getSingleLiveMovieInfoFromDB(idRecent, "live")
                keyRecent.add(singleModel ?: LiveStreamsDBModel())
            }
        }
    }

    if (keyRecent.isNotEmpty()) {
        AppConst.liveRecentList.addAll(keyRecent)

        // The left adapter must exist and hold at least one item; otherwise the data is kept only
        // in AppConst.liveRecentList.
        if (leftSideCategoriesAdapter != null &&
            leftSideCategoriesAdapter?.itemCount != null &&
            (leftSideCategoriesAdapter?.itemCount ?: 0) > 0) {
            leftSideCategoriesAdapter?.addRecentInAdapter(keyRecent)

            // show data if filter recent(-6)
            if (selectedCategoryID == "-6") {
                // Any exception here is swallowed, and the player list update below still runs.
                try {
                    if (liveChannelsAdapter != null) {
                        // clear objects
                        val keyRecent2 = ArrayList(keyRecent)
                        // keyRecent is emptied and refilled from the copy keyRecent2 with newly
                        // built models, so the adapter gets new instances.
                        keyRecent.clear()

                        // With no stored value the default is "", and then no item is selected.
                        val currentlyPlayingStreamIdStr =
                            (loginPreferencesSharedPref?.getString(
                                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, ""
                            ) ?: "")
                        for (ix in 0 until keyRecent2.size) {
                            if (keyRecent2[ix] != null) {
                                // keep the currently playing channel highlighted
                                if (currentlyPlayingStreamIdStr.isNotEmpty() &&
                                    keyRecent2[ix].streamId == currentlyPlayingStreamIdStr) {
                                    // With several matches the last index wins; an empty
                                    // preference string matches nothing.
                                    selectedPositionOfLeftSideChannel = ix
                                    opened_vlc_id = selectedPositionOfLeftSideChannel
                                }
                                // Copies the listed fields one by one into a new model.
                                val liveModelTemp = LiveStreamsDBModel()
                                liveModelTemp.num = keyRecent2[ix].num
                                liveModelTemp.name = keyRecent2[ix].name
                                liveModelTemp.streamType = keyRecent2[ix].streamType
                                liveModelTemp.streamId = keyRecent2[ix].streamId
                                liveModelTemp.streamIcon = keyRecent2[ix].streamIcon
                                liveModelTemp.epgChannelId = keyRecent2[ix].epgChannelId
                                liveModelTemp.added = keyRecent2[ix].added
                                liveModelTemp.categoryId = keyRecent2[ix].categoryId
                                liveModelTemp.customSid = keyRecent2[ix].customSid
                                liveModelTemp.tvArchive = keyRecent2[ix].tvArchive
                                liveModelTemp.directSource = keyRecent2[ix].directSource
                                liveModelTemp.tvArchiveDuration =
                                    keyRecent2[ix].tvArchiveDuration
                                liveModelTemp.typeName = keyRecent2[ix].typeName
                                liveModelTemp.categoryName = keyRecent2[ix].categoryName
                                liveModelTemp.seriesNo = keyRecent2[ix].seriesNo
                                liveModelTemp.live = keyRecent2[ix].live
                                liveModelTemp.m3u8Link = keyRecent2[ix].m3u8Link
                                liveModelTemp.tsLink = keyRecent2[ix].tsLink

                                liveModelTemp.isAdult = keyRecent2[ix].isAdult
                                liveModelTemp.contaiinerExtension =
                                    keyRecent2[ix].contaiinerExtension
                                liveModelTemp.url = keyRecent2[ix].url
                                keyRecent.add(liveModelTemp)
                            }
                        }

                        // Replaces the original models added earlier with the new copies.
                        AppConst.liveRecentList.clear()
                        AppConst.liveRecentList.addAll(keyRecent)

                        // update channels list to show recently played all records
                        liveChannelsAdapter?.updateDataSet(keyRecent)
                    }
                } catch (e: Exception) {
                }

                try {
                    // assign recent data to liveListDetailAvailableChannelsPlayer
                    liveListDetailAvailableChannelsPlayer.clear()
                    // If liveChannelsAdapter was null, keyRecent still holds the original models
                    // from the lookup.
                    liveListDetailAvailableChannelsPlayer.addAll(keyRecent)
                } catch (e: Exception) {
                }
            }
        }
    }
    else {
        // if recents coming 0 remove it
        removeRecentRowAndNotifyAdapter()
    }
}
