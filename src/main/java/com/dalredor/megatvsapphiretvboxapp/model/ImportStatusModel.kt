package com.dalredor.megatvsapphiretvboxapp.model

/**
 * When and how an import of one type (live, movies, series, EPG) last ended.
 */
class ImportStatusModel {
    var type: String? = ""
    var status: String? = ""
    var date: String? = ""
    var time: String? = ""
    var sourceRef: String? = ""
}
