package com.dalredor.megatvsapphiretvboxapp.model

/**
 * An EPG source: its name, type ("panel" or custom), XMLTV URL and whether it is the default one.
 */
data class EPGSourcesModel(
    var idAuto: Int = 0,
    var name: String? = "",
    var source_type: String? = "",
    var epgurl: String? = "",
    var default_source: String? = "",
)
