/*
 * Inflates the add/edit categories layout and returns its root view, with no listeners or logic of
 * its own.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentAddEditCategoriesBinding

class AddEditCategoriesFragment : Fragment() {
    /**
     * Assigned in onCreateView; null before then, so the returned root is null if inflation never
     * ran.
     */
    private var binding: FragmentAddEditCategoriesBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAddEditCategoriesBinding.inflate(inflater, container, false)

        return binding?.root
    }
}
