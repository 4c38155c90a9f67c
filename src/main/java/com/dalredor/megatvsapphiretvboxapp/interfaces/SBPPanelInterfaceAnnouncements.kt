/*
 * Receives the panel announcements response; the callback object may be null.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback

interface SBPPanelInterfaceAnnouncements {
    fun getAnnouncementsFirebase(callbackResponse: GetAnnouncementsSBPPanelCallback?)
}
