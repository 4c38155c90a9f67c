package com.dalredor.megatvsapphiretvboxapp.model

/**
 * An installed external player app: its package name and label.
 */
class ExternalPlayerModelClass {
    var id: Int = 0
    var appName: String? = ""
    var packageName: String? = ""
}
