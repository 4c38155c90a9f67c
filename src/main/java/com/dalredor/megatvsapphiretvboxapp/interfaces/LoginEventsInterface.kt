/*
 * Single entry point through which login screen events arrive as LoginActivityEvents values.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.sealedclasses.LoginActivityEvents

interface LoginEventsInterface {
    fun onEvent(event: LoginActivityEvents)
}
