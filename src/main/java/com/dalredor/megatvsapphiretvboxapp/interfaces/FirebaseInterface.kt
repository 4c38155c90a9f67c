/*
 * Callbacks for remote call results. getSBPVPNUrl receives a raw JsonElement, while the device
 * registration, announcement, announcement-read and last-update callbacks each receive a nullable
 * model. A single shared failure callback carries a nullable message.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.AddDeviceFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback
import com.dalredor.megatvsapphiretvboxapp.callback.ReadAnnouncementFirebaseCallback
import com.google.gson.JsonElement

interface FirebaseInterface {
    fun getSBPVPNUrl(jsonElement: JsonElement?)
    fun addDeviceFirebase(body: AddDeviceFirebaseCallback?)
    fun getAnnouncementsFirebase(body: GetAnnouncementsSBPPanelCallback?)
    fun readAnnouncementFirebase(body: ReadAnnouncementFirebaseCallback?)
    fun getLastUpdateChanges(body: GetLastUpdatedTimeCallback?)
    fun onFailed(message: String?)
}
