/*
 * Shows channel search results as rows, one per programme entry, and tells the hosting dashboard
 * which channel to load. Binding fills each row with the trimmed name, the logo loaded through
 * Coil, a favourite mark taken from AppConst.liveFavouritesList and, for adult categories, a lock
 * overlay instead of the logo. Tapping a normal row goes straight to leftSideChannelClicked.
 * Tapping an adult row first stores its position and stream id, then opens a password dialog with
 * this adapter as its callback, and onSubmitButtonPressed replays the stored click. Every row's
 * focus listener shares one main-looper handler, so a delayed title selection from an earlier row
 * is cancelled whenever focus moves.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import coil.dispose
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.util.ArrayList

/**
 * selectedChannelPosition is the highlighted row. It changes after construction, and every change
 * is followed by a full rebind so the highlight moves.
 */
class LeftSideChannelsSearch(
    private val context: Context?,
    private val programsList: ArrayList<XMLTVProgrammePojo>?,
    private var selectedChannelPosition: Int,
    private val lifecycleScope: androidx.lifecycle.LifecycleCoroutineScope
) : androidx.recyclerview.widget.RecyclerView.Adapter<LeftSideChannelsSearch.ViewHolder>(), CustomKeyboardCallbackListener {


    /**
     * One handler serves every focus listener, so removeCallbacksAndMessages(null) in any of them
     * cancels the pending title selection of whichever row was focused before.
     */
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * Until a row is tapped these stay -1 and empty, and onSubmitButtonPressed would pass those
     * values on.
     */
    private var selectedPositionByUser = -1
    private var selectedStreamIDByUser: String = ""

    /**
     * Scans the favourites list for the first entry with this stream id, so N favourites cost up
     * to N comparisons per bind. If the scan throws, the icon keeps the visibility it had from the
     * recycled row.
     */
    private fun checkFavoriteStatus(streamID: String, holder: ViewHolder) {
        var status = ""
        try {
            for (objs in AppConst.liveFavouritesList) {
                if (objs.streamId == streamID) {
                    status = "available"
                    break
                }
            }
            if (status == "available") {
                holder.ivFavorite?.visibility = View.VISIBLE
            } else {
                holder.ivFavorite?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Does nothing unless the context is a DashboardTVActivity, so another host gets no programme
     * fetch.
     */
    private fun fetchPrograms(stream_id: String, isCategoryAdult: String) {
        if (context is DashboardTVActivity) {
            context.fetchChannelPrograms(stream_id,isCategoryAdult)
        }
    }

    /**
     * Tapping the already highlighted row again does nothing. For M3U app types the position is
     * still recorded, but no fetch or rebind happens, so the highlight stays where it was. The
     * context must be non-null here, or the !! throws.
     */
    private fun leftSideChannelClicked(position: Int, stream_id: String) {
        if (selectedChannelPosition != position) {
            selectedChannelPosition = position
            if (!Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_M3U)) {
                fetchPrograms(stream_id,"false")
                notifyDataSetChanged()
            }
        }
    }

    /**
     * A blocked stream gets no network load. Its view's request is disposed and its image cleared,
     * so an image requested for the recycled row's earlier occupant cannot land on the locked row.
     */
    private fun setChannelIcon(
        isStreamBlocked: Boolean,
        holder: ViewHolder,
        cover: String
    ) {
        if (!isStreamBlocked) {
            try {
                val iv_channel_icon = holder.iv_channel_icon
                // The same drawable is used while loading, on failure and for null data, so a
                // broken logo looks like a pending one.
                val imageLoader = coil.Coil.imageLoader(iv_channel_icon.context)
                val request = ImageRequest.Builder(iv_channel_icon.context)
                    .data(cover)
                    .target(iv_channel_icon)
                    .placeholder(com.dalredor.megatvsapphiretvboxapp.R.drawable.bg_poster_loading_failed)
                    .error(com.dalredor.megatvsapphiretvboxapp.R.drawable.bg_poster_loading_failed)
                    .fallback(com.dalredor.megatvsapphiretvboxapp.R.drawable.bg_poster_loading_failed)
                    .scale(coil.size.Scale.FILL)
                    .crossfade(750)
                    .allowRgb565(false)
                    .allowHardware(true)
                    .listener(object : ImageRequest.Listener {
                        // A successful load hides the text title overlaid on the logo.
                        override fun onSuccess(request: ImageRequest, metadata: SuccessResult) {
                            try {
                                if (!isStreamBlocked) {
                                    holder.tvMovieNameSecondary?.visibility = View.GONE
                                }
                            } catch (_: Exception) {
                            }
                        }

                        // When the logo fails, the text title is shown in its place.
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            try {
                                if (!isStreamBlocked) {
                                    holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                }
                            } catch (_: Exception) {
                            }
                        }
                    })
                    .build()
                // enqueue returns at once, and the listener callbacks run later on Coil's
                // dispatch.
                imageLoader.enqueue(request)
            } catch (_: Exception) {
            }
        } else {
            holder.iv_channel_icon.dispose()
            holder.iv_channel_icon.setImageDrawable(null)
        }
    }


    /**
     * Empties the very list given to the constructor, so whoever holds that reference also sees it
     * empty.
     */
    fun clearDataSet() {
        try {
            programsList?.clear()
            notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * A null list reports zero rows, so nothing is bound.
     */
    override fun getItemCount(): Int {
        return programsList?.size ?: 0
    }

    /**
     * Replays the click stored before the password dialog opened.
     */
    override fun onSubmitButtonPressed() {
        leftSideChannelClicked(selectedPositionByUser, selectedStreamIDByUser)
    }

    /**
     * On cancel, the stored position and id are kept but not used.
     */
    override fun onCancelButtonPressed() {}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val streamName = programsList?.get(position)?.liveName
        var streamID = ""
        streamID = programsList?.get(position)?.liveStreamID ?: ""
        var logo = ""
        logo = programsList?.get(position)?.liveLogo ?: ""
        if (position == -1) {
            return
        }
        try {
            // Adult status comes from the entry's category id. It drives the lock overlay, the
            // hidden text title, the blocked logo and the password-gated click.
            val isCategoryAdult =
                Common.isAdultContent(programsList?.get(position)?.liveCategoryId)
            if (isCategoryAdult) {
                holder.shadowTop?.visibility = View.VISIBLE
                holder.containerLock?.visibility = View.VISIBLE
            } else {
                holder.shadowTop?.visibility = View.GONE
                holder.containerLock?.visibility = View.GONE
            }
            var name: String? = null
            if (streamName != null) {
                // Trims leading and trailing characters up to a space and turns apostrophes into
                // spaces, e.g. " Tom's " becomes "Tom s".
                name = streamName.trim { it <= ' ' }.replace("'", " ")
            }
            // Non-adult rows show the text title first, and the logo listener later hides or keeps
            // it.
            if (isCategoryAdult) {
                holder.tvMovieNameSecondary?.visibility = View.GONE
            } else {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                holder.tvMovieNameSecondary?.text = name
            }
            holder.tvMovieName.text = name

            holder.tvMovieRating?.visibility = View.GONE
                holder.iv_playlist_icon.visibility = View.GONE
                holder.iv_channel_icon.visibility = View.VISIBLE
                setChannelIcon(isCategoryAdult, holder, logo)
            checkFavoriteStatus(streamID,holder)

            // The listener captures the position and stream id of this bind. Any selection change
            // calls notifyDataSetChanged, which refreshes these captures.
            holder.rlOuter.setOnClickListener {


                selectedPositionByUser = position
                selectedStreamIDByUser = streamID

                if (!isCategoryAdult) {
                    leftSideChannelClicked(position, streamID)
                } else {
                    Common.showPasswordDialog(context, this, lifecycleScope)
                }
            }
            // Every bind sets one of the two backgrounds, so a recycled view never keeps a stale
            // highlight.
            if (selectedChannelPosition == position) {
                holder.rlOuter.setBackgroundResource(com.dalredor.megatvsapphiretvboxapp.R.drawable.selector_program_channel_selected)
            } else {
                holder.rlOuter.setBackgroundResource(com.dalredor.megatvsapphiretvboxapp.R.drawable.selector_program_channel_search)
            }

            // A fresh listener per bind ties focus handling to the current position.
            holder.rlOuter.onFocusChangeListener =
                OnFocusChangeAccountListener(holder, position)
        } catch (_: Exception) {
        }
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(
                    com.dalredor.megatvsapphiretvboxapp.R.layout.poster_sub_live_channels_small,
                    parent,
                    false
                )
        return ViewHolder(itemView)
    }

    /**
     * Looks every child view up once per inflated row, so binding only sets values.
     */
    inner class ViewHolder (itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        var shadowTop: View? = null
        var cardView: CardView

        var iv_playlist_icon: ImageView
        var iv_channel_icon: ImageView
        var rlOuter: androidx.constraintlayout.widget.ConstraintLayout
        var tvMovieName: TextView
        var ivFavorite: ImageView? = null
        var tvMovieNameSecondary: TextView? = null
        var tvMovieRating: TextView? = null
        var containerLock: LinearLayout? = null
        init {
            iv_playlist_icon = itemView.findViewById(com.dalredor.megatvsapphiretvboxapp.R.id.iv_playlist_icon)
            iv_channel_icon = itemView.findViewById(com.dalredor.megatvsapphiretvboxapp.R.id.iv_channel_icon)
            rlOuter = itemView.findViewById(com.dalredor.megatvsapphiretvboxapp.R.id.rl_outer_channel)

            cardView = itemView.findViewById(com.dalredor.megatvsapphiretvboxapp.R.id.cardView)
            tvMovieName = itemView.findViewById(com.dalredor.megatvsapphiretvboxapp.R.id.tv_movie_name)
            tvMovieNameSecondary =
                itemView.findViewById<View>(com.dalredor.megatvsapphiretvboxapp.R.id.tv_movie_name_secondary) as TextView
            ivFavorite = itemView.findViewById<View>(com.dalredor.megatvsapphiretvboxapp.R.id.iv_add_to_fav) as ImageView
            shadowTop = itemView.findViewById(com.dalredor.megatvsapphiretvboxapp.R.id.shadow_top)
            tvMovieRating = itemView.findViewById<View>(com.dalredor.megatvsapphiretvboxapp.R.id.tv_rating) as TextView
            containerLock =
                itemView.findViewById(com.dalredor.megatvsapphiretvboxapp.R.id.container_lock)
        }
    }

    /**
     * Copies the holder's views at construction, so it acts on the row it was bound with.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val itemIndex: Int?
    ) : View.OnFocusChangeListener {
        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val view = viewHolder.rlOuter
        private val iv_playlist_icon = viewHolder.iv_playlist_icon

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {

            try {
                // Cancels any pending title selection, whether focus is gained or lost.
                handler.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }

            // Sent to the dashboard on every focus change, both gain and loss.
            if (context is DashboardTVActivity) {
                context.pauseRecyclerviewAnimationInMasterSearch(true)
            }
            if (hasFocus) {
                // Publishes the focused row index globally. itemIndex must be non-null on focus
                // gain, or !! throws.
                AppConst.CURRENT_ITEM_INDEX = itemIndex!!

                try {
                    // Selects the title only after one second of steady focus. Moving focus sooner
                    // cancels this through the shared handler.
                    handler.postDelayed({ tvMovieName.isSelected = true }, 1000L)
                } catch (_: Exception) {
                }
            } else {
                try {
                    // Losing focus deselects the title at once.
                    tvMovieName.isSelected = false
                } catch (_: Exception) {
                }
            }
        }
    }


}
