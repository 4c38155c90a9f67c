/*
 * Reports whether fetched streams were saved to the database. The live, movie and series empty
 * flags default to true unless the sender sets them.
 */
package com.dalredor.megatvsapphiretvboxapp.sealedclasses

sealed class GetStreamsResponseModel {

    data class onStreamsResponseSavedToDB(
        val message : String,
        val isStreamSavedToDB : Boolean,
        val emptyLive : Boolean = true,
        val emptyMovies : Boolean = true,
        val emptySeries : Boolean = true
    ) : GetStreamsResponseModel()

}
