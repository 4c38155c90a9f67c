package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A settings entry: its title, icon and the fragment it opens.
 */
data class SettingsModel(
    var settingsName: String?,
    var settingsIcons: Int?,
    var fragmentNames: String?,
)
