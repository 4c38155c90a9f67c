/*
 * Delivers the chosen font size as a String, not a number.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface OnFontSizeSelectionListener {
    fun onSelectedFontSize(fontSize: String)
}
