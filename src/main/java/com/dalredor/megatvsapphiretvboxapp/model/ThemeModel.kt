package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A theme: its name and its accent colour ("#RRGGBB").
 */
class ThemeModel(
    @get:JvmName("themeName") val themeName: String,
    private val themeColor: String,
) {
    fun getThemeName(): String = themeName
    fun getThemeColor(): String = themeColor
}
