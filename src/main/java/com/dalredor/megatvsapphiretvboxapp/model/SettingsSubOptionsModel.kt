package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A settings sub-option: its title, icon, the fragment it opens and its current value.
 */
data class SettingsSubOptionsModel(
    var settingsName: String?,
    var settingsIcons: Int?,
    var fragmentNames: String?,
    var settingsExtraInfo: String?,
)
