/*
 * Returns the activity's ViewModelStore when invoked, so ViewModels created through it are scoped
 * to that activity.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
