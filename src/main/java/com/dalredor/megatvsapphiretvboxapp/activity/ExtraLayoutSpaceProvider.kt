package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import o4.e_2

class ExtraLayoutSpaceProvider(
    private val categories: AddEditCategoriesActivity.CustomDialogCategories,
) : e_2 {

    /**
     * Extra space before the start is half the list width, e.g. 800 px gives 400.
     */
    override fun calculateStartExtraLayoutSpace(state: RecyclerView.C_2): Int =
        categories.rvCategories!!.width / 2

    override fun calculateEndExtraLayoutSpace(state: RecyclerView.C_2): Int = 0
}
