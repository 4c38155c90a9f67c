/*
 * Lays out an extra region of half the categories list's width before its start and none after its
 * end; rvCategories must be non-null at layout.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class ExtraLayoutSpaceProvider(
    private val categories: AddEditCategoriesActivity.CustomDialogCategories,
) : ExtraLayoutSpaceStrategy {

    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
        categories.rvCategories!!.width / 2

    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
}
