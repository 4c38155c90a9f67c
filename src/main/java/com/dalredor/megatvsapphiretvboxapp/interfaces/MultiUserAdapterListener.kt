/*
 * Lets MultiUserAdapter push playlist interactions and UI requests back to its host instead of
 * handling navigation or dialogs itself; the loader and shadow calls come in show and hide pairs.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiUserAdapter
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

interface MultiUserAdapterListener {
    fun OnLongClickPerformed(
        playlist: MultiUserDBModel,
        calledFrom: String,
        holder: MultiUserAdapter.ViewHolder,
        position: Int,
        viewToAnchor: View?
    )

    fun setCurrentlySelectedPlaylistIDAndType(
        playlist: MultiUserDBModel,
        calledFrom: String
    )

    fun proceedToLoginScreen()
    fun proceedToImportScreen()
    /**
     * Takes a string resource id, not the message text.
     */
    fun showToastMessage(messageRes: Int)
    fun showProgressLoader(message: String)

    fun dismissProgressLoader()
    fun showShadowBehindDialog()

    fun hideShadowBehindDialog()
}
