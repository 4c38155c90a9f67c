package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the billing API's is-purchased action. No field of it is read.
 */
class BillingIsPurchasedCallback
