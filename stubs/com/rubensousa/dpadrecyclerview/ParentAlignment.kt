// Stand-in for the DpadRecyclerView library (com.rubensousa.dpadrecyclerview), not served by any registry here:
// the keyline of the parent the selected child is aligned to.
package com.rubensousa.dpadrecyclerview

/**
 * Where the selected child is kept inside the list: at [offset] px plus [fraction] of the list's size
 * (when [isFractionEnabled]), measured from the start. [edge] says which list edges stop the alignment
 * (MIN: the start edge, MAX: the end edge, MIN_MAX: both, NONE: neither).
 */
class ParentAlignment @JvmOverloads constructor(
    val edge: Edge = Edge.MIN_MAX,
    val offset: Int = 0,
    val fraction: Float = 0.5f,
    val isFractionEnabled: Boolean = true,
    val preferKeylineOverEdge: Boolean = false
) {
    enum class Edge { NONE, MIN, MAX, MIN_MAX }

    /** The keyline in px for a list whose scrollable extent is [size] (padding excluded by the caller). */
    fun keyline(size: Int): Int = offset + if (isFractionEnabled) (size * fraction).toInt() else 0
}
