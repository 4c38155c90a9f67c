/*
 * Declares controller methods matching those of Android's MediaController, bound to a
 * MediaPlayerControl and an anchor view, plus showOnce, which takes a view.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import android.view.View
import android.widget.MediaController

interface IMediaController {

    fun setMediaPlayer(player: MediaController.MediaPlayerControl?)
    fun setAnchorView(view: View?)
    fun show(timeout: Int)
    fun show()
    fun hide()
    fun isShowing(): Boolean
    fun setEnabled(enabled: Boolean)
    fun showOnce(view: View?)
}
