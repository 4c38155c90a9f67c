package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the billing API's clear-devices action. No field of it is read.
 */
class BillingClearDevicesCallback
