/*
 * Shows a grid or row of cast members, each with a profile image loaded by Glide from a TMDB path
 * and a name label. Every bind attaches a fresh focus listener to the item's outer layout. On
 * focus, the listener scales the item up, reveals the name and starts its marquee after a
 * one-second delay. On loss of focus, it scales the item back and hides the name. One main-looper
 * handler is shared by all listeners, so each focus change cancels any marquee start still pending
 * from whichever item scheduled it.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.pojo.TMDBCastsPojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
class CastAndCrewAdapter(
    private val castAndCrewModels: List<TMDBCastsPojo>,
    private val context: Context?,
    private val b: Boolean,
    private val backdropPathFinal: String,
) : RecyclerView.Adapter<CastAndCrewAdapter.ViewHolder?>() {

    /**
     * Because this handler is bound to the main looper, the delayed marquee runnable runs on the
     * UI thread, where the TextView may be touched.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun getItemCount(): Int {
        return castAndCrewModels.size
    }

    /**
     * Captures the views of the holder it was created for, so the animations and the label changes
     * act on that item only.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder) : View.OnFocusChangeListener {
        private val view: View = viewHolder.rlOuter
        private val tvCastName: TextView = viewHolder.tvCastName
        private val cardView: LinearLayout = viewHolder.cardView
        private val iv_playlist_icon: ImageView

        init {
            iv_playlist_icon = viewHolder.iv_playlist_icon
        }

        /**
         * Animates the outer layout's scaleX from its current value to the target over 200 ms, so
         * repeated focus changes continue from wherever the scale stands.
         */
        private fun performScaleXAnimation(to: Float) {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", to)
            animator.duration = 200
            animator.start()
        }

        private fun performScaleYAnimation(to: Float) {
            val animator3 = ObjectAnimator.ofFloat(view, "scaleY", to)
            animator3.duration = 200
            animator3.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                // Passing null removes every pending callback on the shared handler. This keeps a
                // marquee scheduled for an item that already lost focus from starting later.
                handler.removeCallbacksAndMessages(null)
            } catch (_: Exception) {

            }
            if (hasFocus) {
                // 1.15 enlarges the focused item by 15% on each axis around its pivot.
                performScaleXAnimation(1.15f)
                performScaleYAnimation(1.15f)
                tvCastName.visibility = View.VISIBLE

                // Start the marquee only after the item has kept focus for a moment
                handler.postDelayed({
                    tvCastName.isSelected = true
                }, 1000)

            } else {
                performScaleXAnimation(1.0f)
                performScaleYAnimation(1.0f)
                // GONE hides the name so that only the focused item shows one, and clearing
                // selection stops any running marquee.
                tvCastName.visibility = View.GONE
                tvCastName.isSelected = false
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val BASE_URL = AppConst.TMDB_IMAGE_BASE_URL_SMALL
        // This local shadows the constructor property of the same name, so the URL is just the
        // small-image base URL followed by this entry's profilePath.
        val backdropPathFinal = BASE_URL + castAndCrewModels[position]?.profilePath
        val castName = castAndCrewModels[position]?.name
        holder.tvCastName.text = castName
        // The !! throws if the adapter was built with a null context. Returning false from both
        // listener callbacks lets Glide carry on with its normal handling of the target, while the
        // placeholder shows until the bitmap arrives.
        Glide.with(context!!)
            .asBitmap()
            .load(backdropPathFinal)
            .placeholder(R.drawable.bg_poster_loading_failed)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(holder.iv_playlist_icon)

        // This is replaced on every bind because holders are recycled across positions.
        holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(
            holder
        )
    }



    /**
     * attachToRoot is false because RecyclerView adds the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.cast_and_crew, parent, false)
        return ViewHolder(itemView)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView
        var rlOuter: ConstraintLayout
        var cardView: LinearLayout
        var tvCastName: TextView

        init {
            iv_playlist_icon = itemView.findViewById(R.id.iv_playlist_icon)
            rlOuter = itemView.findViewById(R.id.rl_outer)
            cardView = itemView.findViewById(R.id.cardView)
            tvCastName = itemView.findViewById(R.id.tv_cast_name);
        }
    }
}
