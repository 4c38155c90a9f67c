/*
 * Declares a class with no fields, methods or constructor parameters.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

class CustomNetworkRepositoryClass {

}
