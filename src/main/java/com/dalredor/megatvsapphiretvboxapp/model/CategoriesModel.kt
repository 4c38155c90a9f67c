/*
 * Category ID and name pair; a plain class, so instances compare by reference.
 */
package com.dalredor.megatvsapphiretvboxapp.model

class CategoriesModel(val categoryId : String ,val categoryName : String)
