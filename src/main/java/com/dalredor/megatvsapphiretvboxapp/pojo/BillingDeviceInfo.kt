package com.dalredor.megatvsapphiretvboxapp.pojo

/** Billing API data object (no field of it is read). */
class BillingDeviceInfo
