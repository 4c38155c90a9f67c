/*
 * Lists a series' season numbers as focusable rows in a seasons popup. Each bound row shows the
 * localized season label and the number. A click hands that season number and its row position to
 * the hosting SeriesInfoActivity's dismissPopupWindow, so the adapter must be built with that
 * activity as its context. On focus, a per-row listener scales the title to 1.3x and fades its
 * colour from the theme text colour to white. On focus loss it reverses both.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.core.content.res.ResourcesCompat
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class SeriesSeasonsAdapter(
    private val context: Context,
    private val seasonsData: ArrayList<Int>
) : RecyclerView.Adapter<SeriesSeasonsAdapter.ViewHolder>() {

    private var mRecyclerView: RecyclerView? = null
    private val handlerGetBitmap = Handler(Looper.getMainLooper())

    /**
     * All rows share this handler, and every focus change first clears all of its pending
     * callbacks and messages.
     */
    private val handler: Handler? = Handler(Looper.getMainLooper())



    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return seasonsData.size
    }

    @SuppressLint("StringFormatInvalid")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The label string is used as-is, with the number appended after one space: a label L and
        // season 3 give "L 3".
        holder.tvSeasonTitle.text = context.getString(R.string.season_number) + " " + seasonsData[position].toString()

        // The cast throws ClassCastException when the context is not a SeriesInfoActivity.
        holder.clSeasonsPopup.setOnClickListener {
            (context as SeriesInfoActivity).dismissPopupWindow(true,seasonsData[position],position)
        }

        // Each bind creates a new listener bound to this holder, replacing the one set by an
        // earlier bind.
        holder.clSeasonsPopup.onFocusChangeListener = OnFocusChangeAccountListener(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.seasons_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only the title text is animated. The focused view v that is passed in is the row container,
     * and it stays unchanged.
     */
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder) : View.OnFocusChangeListener {

        /**
         * With a single target value, ObjectAnimator starts from the view's current scaleX. An
         * interrupted animation therefore continues from wherever it stopped over the next 400 ms.
         */
        private fun performScaleXAnimation(to: Float, v: View) {
            val valueAnimatorScaleX = ObjectAnimator.ofFloat(v, "scaleX", to)
            valueAnimatorScaleX.duration = 400
            valueAnimatorScaleX.start()
        }

        /**
         * Same as the X animation but for scaleY; both always run together so the title scales
         * uniformly.
         */
        private fun performScaleYAnimation(to: Float, v: View) {
            val valueAnimatorScaleY = ObjectAnimator.ofFloat(v, "scaleY", to)
            valueAnimatorScaleY.duration = 400
            valueAnimatorScaleY.start()
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            handler?.removeCallbacksAndMessages(null)
           if (hasFocus) {
               performScaleXAnimation(1.3f, v = holder.tvSeasonTitle)
               performScaleYAnimation(1.3f, v = holder.tvSeasonTitle)
               // The 200 ms fade ends before the 400 ms scale. It always starts from the theme
               // colour, not from the current text colour, so a quick refocus jumps back before
               // fading.
               val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(),
                   Common.getColorAccordingToTheme(context, R.attr.text_color),
                   ResourcesCompat.getColor(context.resources, R.color.white, null))
               colorAnimation.addUpdateListener { animator: ValueAnimator ->
                   holder.tvSeasonTitle.setTextColor(animator.animatedValue as Int)
               }
               colorAnimation.duration = 200 // milliseconds
               colorAnimation.start()
           }else{
               performScaleXAnimation(1f, v = holder.tvSeasonTitle)
               performScaleYAnimation(1f, v = holder.tvSeasonTitle)
               // The reverse fade always starts from white, even if the focus-gain fade had not
               // reached it.
               val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(),
                   ResourcesCompat.getColor(context.resources, R.color.white, null),
                   Common.getColorAccordingToTheme(context, R.attr.text_color))
               colorAnimation.addUpdateListener { animator: ValueAnimator ->
                   holder.tvSeasonTitle.setTextColor(animator.animatedValue as Int)
               }
               colorAnimation.duration = 200 // milliseconds
               colorAnimation.start()
           }

        }
    }


    /**
     * The views are looked up once per inflated row. The casts throw if seasons_adapter lacks
     * tv_title or cl_seasons_popup, or if those views have other types.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSeasonTitle = itemView.findViewById<View>(R.id.tv_title) as TextView
        var clSeasonsPopup = itemView.findViewById<View>(R.id.cl_seasons_popup) as ConstraintLayout
    }

}
