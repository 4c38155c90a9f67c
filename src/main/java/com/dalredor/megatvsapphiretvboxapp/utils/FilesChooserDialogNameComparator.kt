/*
 * Orders chooser entries by natural String order. A null entry on either side throws a
 * NullPointerException.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import java.util.Comparator

class FilesChooserDialogNameComparator :
  Comparator<String> {
  override fun compare(entry1: String?, entry2: String?): Int =
      entry1?.compareTo(entry2!!)!!
}
