/*
 * Shows a screen that only inflates the fragment_reorder_categories layout, without attaching it
 * to the container, with no further setup or state.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dalredor.megatvsapphiretvboxapp.R

class ReorderCategoriesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reorder_categories, container, false)
    }

}
