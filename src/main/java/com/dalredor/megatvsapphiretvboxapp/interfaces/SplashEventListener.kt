/*
 * Single signal for the splash screen to check the user and move on.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface SplashEventListener {
    fun onCheckUserAndProceed()
}
