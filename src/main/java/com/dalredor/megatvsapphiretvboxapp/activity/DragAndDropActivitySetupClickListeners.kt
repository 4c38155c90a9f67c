/*
 * Runs traverseAndAddOrRemoveItemFromList on the IO dispatcher, then on the caller's context
 * refreshes the button text, clickability, focus and adapter.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DragAndDropActivity.refreshShowHideButton(){
    withContext(Dispatchers.IO) {
        traverseAndAddOrRemoveItemFromList()
    }
    setShowHideButtonText()
    binding?.btnShowHideAll?.isClickable = true
    notifyFullAdapterInCurrentPage()
    binding?.btnShowHideAll?.requestFocus()
}
