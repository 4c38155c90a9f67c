/*
 * Receives measured upstream and downstream traffic speeds as Double values.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface ITrafficSpeedListener {
    fun onTrafficSpeedMeasure(upstream: Double, downstream: Double)
}
