/*
 * Pairs a category ID with its name; as a data class, equality compares both fields.
 */
package com.dalredor.megatvsapphiretvboxapp.model

data class AdultBlockContentModel(val categoryID : String,
                                  val categoryName : String)
