/*
 * Receives each ImportDataActivityEvents value emitted during a data import.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.sealedclasses.ImportDataActivityEvents

interface ImportDataListener {
    fun onEvent(event: ImportDataActivityEvents)
}
