/*
 * A plain class pairing a URL with a name, so instances compare by reference.
 */
package com.dalredor.megatvsapphiretvboxapp.model

class CastAndCrewModel(val castUrl : String,
                       val castName : String)
