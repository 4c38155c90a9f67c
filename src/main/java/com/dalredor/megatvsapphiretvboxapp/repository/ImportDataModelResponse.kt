package com.dalredor.megatvsapphiretvboxapp.repository

/**
 * Holder of the result types the repository's fetch helpers (Fetch*.kt) write into. No member of
 * them is read.
 */
class ImportDataModelResponse {
    class MovieCategory
    class SeriesCategory
    class SeriesStream
    class SeriesResponse
    class VodStream
}
