/*
 * Holds an Int progress and a String full-progress text; both are mutable vars.
 */
package com.dalredor.megatvsapphiretvboxapp.model

data class ApkFileDownloadedSize(var progress : Int, var fileProgressFull : String)
