package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the billing API's check-GPA action. No field of it is read.
 */
class BillingCheckGPACallback
