package com.dalredor.megatvsapphiretvboxapp.repository

class ImportDataRepository(private val categoryDao: CategoryDao) {
    // Events the repository reports about an import: empty movie or series lists,
    // success, and stream type updates.
    sealed class RepoEvent {
        /**
         * Because RepoEvent is sealed, an exhaustive when over it fails to compile until each
         * subclass, this one included, is handled.
         */
        data class UpdateCurrentStreamTypeResponse(
            val streamType: String,
            val requestCount: Int,
            val lastAddedMoviesListXtreamCodesSize: Int,
            val lastAddedSeriesListXtreamCodesSize: Int,
            val lastAddedMoviesListOneStreamAPISize: Int,
            val lastAddedSeriesListOneStreamAPISize: Int,
            val loginType: String
        ) : RepoEvent()
        data class Success(val message: String) : RepoEvent()
        /**
         * Same fields as OnEmptySeriesListFound; being separate types lets a receiver tell movies
         * from series by type alone.
         */
        data class OnEmptyMoviesListFound(val username: String,
                                          val password: String,
                                          val loginType: String,
                                          val oneStreamToken: String,
                                          val userID: Int
        ) : RepoEvent()
        data class OnEmptySeriesListFound(val username: String,
                                          val password: String,
                                          val loginType: String,
                                          val oneStreamToken: String,
                                          val userID: Int
        ) : RepoEvent()
    }
}
