package com.dalredor.megatvsapphiretvboxapp.utils

/** Told by MultiUserManager.saveUserAvatarAndDetails whether the playlist picture was stored. */
interface OnUserAvatarUpdateListener {
    fun onAvatarDetailsSaved(v: Boolean)
}
