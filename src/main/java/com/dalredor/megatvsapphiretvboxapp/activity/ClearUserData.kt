/*
 * Deletes the stored data tied to one user through the shared Common.repo: live, movie and series
 * categories and streams, EPG data and sources, passwords, import status, recent-watch entries and
 * the user API row.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal fun clearUserData(userID: Int, currentUserLoginType: String) {

    // Each call is skipped silently when Common.repo is null, so nothing is cleared before the
    // repository is set.
    Common.repo?.makeEmptyLiveCategory(userID, currentUserLoginType, "user")
    Common.repo?.makeEmptyLiveStreams(userID, currentUserLoginType, "user", true)
    Common.repo?.makeEmptyMovieCategory(userID, currentUserLoginType, "user")
    Common.repo?.makeEmptyVODStreams(userID, currentUserLoginType, "user", true)
    Common.repo?.makeEmptySeriesCategories(userID, currentUserLoginType, "user")
    Common.repo?.makeEmptySeriesStreams(userID, currentUserLoginType, "user", true)
    Common.repo?.makeEmptyEPGWithUserID(userID, currentUserLoginType)
    Common.repo?.deleteAllEPGSources(userID, currentUserLoginType)
    Common.repo?.deleteFromParentalPasswordSkipStatus(userID)
    Common.repo?.makeEmptySortingTable(true)
    Common.repo?.deleteDataForUser(userID)
    Common.repo?.deletePasswordDataForUser(userID, currentUserLoginType)
    Common.repo?.deleteImportStatusForUser(userID, currentUserLoginType)

    Common.repo?.deleteFromRecentMoviesSeriesInfoTable(userID)
    Common.repo?.deleteFromRecentMoviesSeriesInfoTableOneStream(userID)
    Common.repo?.deleteUserAPI(userID)

}
