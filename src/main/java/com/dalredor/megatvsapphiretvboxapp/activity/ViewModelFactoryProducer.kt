/*
 * Wraps the activity as a no-argument function, so its default factory is read each time the
 * function is invoked rather than once at construction.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// Supplies the activity's default ViewModelProvider.Factory

class ViewModelFactoryProducer(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
