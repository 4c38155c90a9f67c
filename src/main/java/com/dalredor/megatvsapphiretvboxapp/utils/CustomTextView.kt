/*
 * A TextView that can outline its text. Stroke colour, width, join and miter come from XML
 * attributes read in init, or from setStroke. onDraw paints the normal filled text and then, when
 * a stroke colour is set, paints the same text again as an outline on top. With no stroke colour
 * the view draws like a plain TextView.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Join
import android.graphics.Paint.Style
import android.util.AttributeSet
import android.widget.TextView

import com.dalredor.megatvsapphiretvboxapp.R

@SuppressLint("AppCompatCustomView")
class CustomTextView : TextView {
    private var strokeWidth = 0f
    private var strokeColor: Int? = null
    private var strokeJoin: Join? = null
    private var strokeMiter = 0f

    constructor(context: Context?) : super(context) {
        init(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray: TypedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView)
            // The stroke attributes are read only when strokeColor is given, so a width or miter
            // alone is ignored. When missing, width defaults to 1 px and miter to 10 px.
            if (typedArray.hasValue(R.styleable.CustomTextView_strokeColor)) {
                val width: Float = typedArray.getDimensionPixelSize(R.styleable.CustomTextView_strokeWidth, 1)
                    .toFloat()
                val color: Int = typedArray.getColor(R.styleable.CustomTextView_strokeColor, Color.BLACK)
                val miter: Float = typedArray.getDimensionPixelSize(R.styleable.CustomTextView_strokeMiter, 10)
                    .toFloat()
                val join: Int = typedArray.getInt(R.styleable.CustomTextView_strokeJoinStyle, 0)
                var joinStyle: Join? = null
                // Any join value other than 0, 1 or 2 leaves joinStyle null.
                when (join) {
                    0 -> joinStyle = Join.MITER
                    1 -> joinStyle = Join.BEVEL
                    2 -> joinStyle = Join.ROUND
                }
                setStroke(width, color, joinStyle, miter)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This is captured before the stroke pass changes the text colour, so the fill colour can
        // be put back afterwards.
        val restoreColor = currentTextColor
        if (strokeColor != null) {
            val paint: Paint = getPaint()
            paint.style = Style.STROKE
            paint.strokeJoin = strokeJoin
            paint.strokeMiter = strokeMiter
            setTextColor(strokeColor!!)
            paint.strokeWidth = strokeWidth
            super.onDraw(canvas)
            paint.style = Style.FILL
            setTextColor(restoreColor)
        }
    }

    /**
     * This only stores the values and requests no redraw, so a change shows on the view's next
     * draw.
     */
    fun setStroke(width: Float, color: Int, join: Join?, miter: Float) {
        strokeWidth = width
        strokeColor = color
        strokeJoin = join
        strokeMiter = miter
    }
}
