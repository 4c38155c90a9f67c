/*
 * Receives the results of billing calls, each as a nullable parsed response model. These cover
 * client registration and login, purchase checks, orders, a GPA check, and listing, clearing and
 * updating devices. Because it extends BaseInterfaceV2, an implementer also handles the start,
 * in-progress, finish and failure callbacks around these requests.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.BillingAddOrderCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingCheckGPACallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingClearDevicesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingGetDevicesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingIsPurchasedCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingLoginClientCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingUpdateDevicesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.RegisterClientCallback

interface BillingInterface : BaseInterfaceV2 {
    fun registerClientResponse(body: RegisterClientCallback?)
    fun isPurchasedResponse(body: BillingIsPurchasedCallback?)
    fun loginClientResponse(body: BillingLoginClientCallback?)
    fun addOrderResponse(body: BillingAddOrderCallback?)
    fun checkGPAResponse(body: BillingCheckGPACallback?)
    fun getDevices(body: BillingGetDevicesCallback?)
    fun clearDevicesResponse(body: BillingClearDevicesCallback?)
    fun updateDevice(body: BillingUpdateDevicesCallback?)
}
