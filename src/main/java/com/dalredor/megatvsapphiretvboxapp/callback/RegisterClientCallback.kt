package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the billing API's register action. No field of it is read.
 */
class RegisterClientCallback
