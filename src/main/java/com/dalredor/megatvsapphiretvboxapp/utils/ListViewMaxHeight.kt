package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The file chooser's list: a ListView that grows with its rows up to a maximum height (60% of the
 * screen), then scrolls.
 */
class ListViewMaxHeight @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxHeight = (resources.displayMetrics.heightPixels * 0.6f).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }
}
