/*
 * Gson-mapped aggregate response that bundles several panel results in one object: APK version,
 * announcements, storage preferences and last-updated time, alongside result and sc. The nested
 * objects are reachable both as Kotlin properties and as explicit get/set functions. JvmName
 * annotations rename the generated property accessors so their JVM signatures do not collide with
 * those functions.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAllPublishedDataFromSBPPanelCallback {
    @SerializedName("result")
    @Expose
    var result: String? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null

    @SerializedName("get-apkversion")
    @Expose
    var apkVersion: GetApkVersionCallback? = null

    @SerializedName("get-announcements")
    @Expose
    private var getAnnouncements: GetAnnouncementsSBPPanelCallback? = null

    /**
     * The key must match the payload exactly as written, hyphens included; any other spelling
     * leaves this field null.
     */
    @SerializedName("get-app-storage-prefences")
    @Expose
    private var getAppStoragePreferences: GetAppStoragePreferencesCallback? = null

    /**
     * Renamed accessors avoid a JVM signature clash with getLastUpdatedTime and setLastUpdatedTime
     * declared below.
     */
    @SerializedName("get_lastupdated")
    @Expose
    @get:JvmName("lastUpdatedTimeValue")
    @set:JvmName("lastUpdatedTimeValue")
    var lastUpdatedTime: GetLastUpdatedTimeCallback? = null

    /** Property access (Kotlin callers) to the same values the getters below return. */
    @get:JvmName("announcementsValue")
    val announcements: GetAnnouncementsSBPPanelCallback? get() = getAnnouncements

    @get:JvmName("appStoragePreferencesValue")
    val appStoragePreferences: GetAppStoragePreferencesCallback? get() = getAppStoragePreferences

    fun getAnnouncements(): GetAnnouncementsSBPPanelCallback? = getAnnouncements

    /**
     * Setters take non-null arguments, so Kotlin callers cannot reset a field to null through
     * them.
     */
    fun setAnnouncements(announcements: GetAnnouncementsSBPPanelCallback) {
        getAnnouncements = announcements
    }

    fun getAppStoragePreferences(): GetAppStoragePreferencesCallback? = getAppStoragePreferences

    fun setAppStoragePreferences(appStoragePreferences: GetAppStoragePreferencesCallback) {
        getAppStoragePreferences = appStoragePreferences
    }

    fun getLastUpdatedTime(): GetLastUpdatedTimeCallback? = lastUpdatedTime

    fun setLastUpdatedTime(lastUpdatedTime: GetLastUpdatedTimeCallback) {
        this.lastUpdatedTime = lastUpdatedTime
    }
}
