/*
 * Builds the CreationExtras for making a ViewModel: a caller-supplied producer wins when it is
 * present, and otherwise the activity's default extras are used.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
