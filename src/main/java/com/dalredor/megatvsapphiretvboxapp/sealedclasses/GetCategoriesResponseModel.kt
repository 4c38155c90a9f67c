/*
 * Wraps the outcome of a categories fetch as a single message string.
 */
package com.dalredor.megatvsapphiretvboxapp.sealedclasses

sealed class GetCategoriesResponseModel {

    data class getCategoriesResponse(val message : String) : GetCategoriesResponseModel()

}
