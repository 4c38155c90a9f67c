package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the billing API's get-devices action. No field of it is read.
 */
class BillingGetDevicesCallback
