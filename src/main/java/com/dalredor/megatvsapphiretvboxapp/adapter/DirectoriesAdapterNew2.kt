package com.dalredor.megatvsapphiretvboxapp.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import java.io.File

/**
 * Rows of FilesChooserDialog's newer browser: the list holds full paths, each row shows the file
 * or folder name, the focused row highlighted.
 */
class DirectoriesAdapterNew2(context: Context?, private val paths: ArrayList<String>?) :
    ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_1, paths ?: ArrayList()) {

    private var currentlyFocusedPosition = -1

    fun updateCurrentlyFocusedPosition(position: Int) {
        currentlyFocusedPosition = position
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val path = paths?.getOrNull(position) ?: ""
        (view as? TextView)?.text = if (path == "..") path else File(path).name
        view.setBackgroundColor(if (position == currentlyFocusedPosition) Color.parseColor("#33FFFFFF") else Color.TRANSPARENT)
        return view
    }
}
