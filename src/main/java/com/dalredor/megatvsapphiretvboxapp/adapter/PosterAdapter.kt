/*
 * Creates rows from the poster layout, each holding a category title and a nested
 * DpadRecyclerView. The row count comes from the list passed in. The adapter keeps the
 * RecyclerView it is attached to, a shared RecycledViewPool and a palette view given by the
 * caller.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.ModalDemo
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.util.ArrayList

class PosterAdapter( private var a_SimplePoster: ArrayList<ModalDemo>?, cr: View) : RecyclerView.Adapter<PosterAdapter.ViewHolder>() {
    private var mRecyclerView: RecyclerView? = null
    var viewPool = RecyclerView.RecycledViewPool()
    var posterBGColorPalleteView: View = cr
    private val handler = Handler()
    override fun getItemCount(): Int {
        // The list has to be non-null; a null list makes this throw when the RecyclerView asks for
        // the count.
        return a_SimplePoster!!.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps a reference to the RecyclerView this adapter was most recently attached to.
        mRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.poster, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Both casts throw while the row is created if either id is missing or is a different view
         * type.
         */
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById<View>(R.id.mainRecyclerView) as DpadRecyclerView
        var categoryName: TextView = itemView.findViewById<View>(R.id.category_name) as TextView
    }
}
