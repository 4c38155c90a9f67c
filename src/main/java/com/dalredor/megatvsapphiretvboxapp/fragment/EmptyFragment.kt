/*
 * Inflates an empty layout and returns its root view, with no other state or behavior.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentEmptyBinding

class EmptyFragment : Fragment(){

   /**
    * The binding is set in onCreateView and is not cleared anywhere in this class.
    */
   var binding: FragmentEmptyBinding? = null

   override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {

      binding=FragmentEmptyBinding.inflate(inflater, container, false)
      return binding?.root
   }
}
