package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the panel's add-device call. No field of it is read.
 */
class AddDeviceFirebaseCallback
