// Stand-in for the DpadRecyclerView library (com.rubensousa.dpadrecyclerview), not served by any registry here:
// the anchor of the selected child that is put on the parent's keyline.
package com.rubensousa.dpadrecyclerview

/** The anchor inside a child: [offset] px plus [fraction] of the child's size (when [isFractionEnabled]). */
class ChildAlignment @JvmOverloads constructor(
    val offset: Int = 0,
    val fraction: Float = 0.5f,
    val isFractionEnabled: Boolean = true,
    val includePadding: Boolean = false,
    val alignToBaseline: Boolean = false
) {
    fun anchor(size: Int, paddingStart: Int, paddingEnd: Int): Int {
        val extent = if (includePadding) size else size - paddingStart - paddingEnd
        val base = if (includePadding) 0 else paddingStart
        return base + offset + if (isFractionEnabled) (extent * fraction).toInt() else 0
    }
}
