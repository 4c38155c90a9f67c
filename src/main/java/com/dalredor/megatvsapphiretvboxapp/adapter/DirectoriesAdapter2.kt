package com.dalredor.megatvsapphiretvboxapp.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Rows of FilesChooserDialog's older folder browser: one folder name (or label such as
 * "Internal Storage" / "..") per row, the focused row highlighted. p_list holds the directory being
 * shown and inner_count counts the refreshes, both kept by the dialog.
 */
class DirectoriesAdapter2(context: Context?, private val dirs: ArrayList<String>?) :
    ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_1, dirs ?: ArrayList()) {

    var p_list: ArrayList<String> = ArrayList()
    var inner_count: Int = 0
    private var currentlyFocusedPosition = -1

    fun updateCurrentlyFocusedPosition(position: Int) {
        currentlyFocusedPosition = position
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        (view as? TextView)?.text = dirs?.getOrNull(position) ?: ""
        view.setBackgroundColor(if (position == currentlyFocusedPosition) Color.parseColor("#33FFFFFF") else Color.TRANSPARENT)
        return view
    }
}
