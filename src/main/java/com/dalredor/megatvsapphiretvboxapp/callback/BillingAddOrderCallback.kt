package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the billing API's add-order action. No field of it is read.
 */
class BillingAddOrderCallback
