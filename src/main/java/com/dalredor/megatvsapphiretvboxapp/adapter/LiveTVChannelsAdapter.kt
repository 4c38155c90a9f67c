/*
 * Feeds a RecyclerView of live channels from two copies of the caller's list: allChannels keeps
 * them all, and filteredData holds what is shown, so every row position indexes filteredData.
 * ItemFilter rebuilds filteredData from allChannels, and updateDataSet or loadAllChannels replace
 * it directly. For favourites, Firebase storage mode reads and writes AppConst.liveFavouritesList
 * and a database path, while local mode asks the repository on the IO dispatcher through the
 * top-level load helpers and updates the row on Main. A click on a channel in an adult category
 * opens the PIN dialog with this adapter as its callback, and tempPosition carries the row across
 * to onSubmitButtonPressed.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.LiveTVChannelPlayerActivityIJK
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The live channel list of the Live tab (listViewType "") and of the player's channel popup
 * ("player"): number, name, logo (a placeholder when none loads), the programme now on with its
 * progress, and the favourite mark. A click plays the channel through the host screen (the
 * dashboard's live tab or the full-screen live player); a channel of an adult category asks for
 * the parental PIN first. A long press adds the channel to favourites or removes it. The list can
 * be filtered by channel name or number.
 */
class LiveTVChannelsAdapter(
    val context: Context?,
    allStreams: ArrayList<LiveStreamsDBModel>,
    private val listViewType: String?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    val repo: MyCustomRepositoryClass?
) : RecyclerView.Adapter<LiveTVChannelsAdapter.ViewHolder>(), Filterable, CustomKeyboardCallbackListener {

    /**
     * This is a copy of the passed list, and the filter always starts from it, so each search
     * narrows the whole set rather than the previous result.
     */
    private var allChannels: ArrayList<LiveStreamsDBModel> = ArrayList(allStreams)
    /**
     * Public because loadChannelFavourites reads it by position. Binding, clicks and favourite
     * toggles all index this list, never allChannels.
     */
    var filteredData: ArrayList<LiveStreamsDBModel>? = ArrayList(allStreams)
    private val mFilter = ItemFilter()

    /**
     * Position of the row whose click waits for the parental PIN; -1 when none.
     */
    var tempPosition: Int = -1
    /**
     * An empty value means no channel is marked. Binding also requires a non-empty stream id, so
     * channels without one are never marked.
     */
    private var selectedChannelStreamID: String = ""

    override fun getFilter(): Filter {
        return mFilter
    }

    /**
     * Keeps the channels whose name contains the typed text (any case) or whose number starts
     * with it.
     */
    inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or empty constraint becomes "", which every name contains and every number
            // starts with, so all channels pass. Example: "12" keeps numbers "12" and "120" and a
            // name "Sport 12", but drops number "312".
            val filterString = constraint?.toString()?.lowercase(Locale.ROOT) ?: ""
            val results = FilterResults()
            val nlist = ArrayList<LiveStreamsDBModel>(allChannels.size)
            for (channel in allChannels) {
                val name = channel.name?.lowercase(Locale.ROOT) ?: ""
                // The number is compared without lowercasing, as a plain prefix.
                val num = channel.num ?: ""
                if (name.contains(filterString) || num.startsWith(filterString)) {
                    nlist.add(channel)
                }
            }
            results.values = nlist
            results.count = nlist.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            try {
                // A result that is not a list becomes an empty list, which the dashboard then
                // reports as no channel found.
                filteredData = (results?.values as? ArrayList<LiveStreamsDBModel>) ?: ArrayList()
                notifyDataSetChanged()
                // Only the dashboard host gets the "no channel found" notice; the player host just
                // sees the list change.
                if (context is DashboardTVActivity) {
                    if (filteredData.isNullOrEmpty()) {
                        context.noChannelFound()
                    } else {
                        context.hideNoChannelFound()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredData?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_live_channels_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A missing item returns early, leaving the recycled holder's previous content in
            // place.
            val channel = filteredData?.get(position) ?: return
            val streamID = channel.streamId ?: ""
            val streamType = channel.streamType ?: ""
            val catID = channel.categoryId ?: ""

            holder.tvChannelNum?.text = channel.num ?: ""
            holder.tvChannelName?.text = channel.name ?: ""

            // Any pending load for this view is cleared before the placeholder is set, so a
            // recycled row cannot later receive an earlier channel's logo.
            holder.ivChannelLogo?.let { Glide.with(holder.itemView.context).clear(it) }
            holder.ivChannelLogo?.setImageResource(R.drawable.bg_poster_loading_failed)
            try {
                if (!channel.streamIcon.isNullOrEmpty()) {
                    Glide.with(holder.itemView.context)
                        .load(channel.streamIcon)
                        .placeholder(R.drawable.bg_poster_loading_failed)
                        .error(R.drawable.bg_poster_loading_failed)
                        .into(holder.ivChannelLogo!!)
                }
            } catch (_: Exception) {
            }

            // Programme now on, as the EPG loader stored it on the model or, for the live page,
            // in AppConst.EPGList (FetchLatestEpgFromDbTask: the programme now on by EPG channel id).
            val programName = if (channel.programName.isNullOrEmpty())
                // When the model has no programme, the shared EPG map is looked up by EPG channel
                // id, with "" as the key when that id is null.
                AppConst.EPGList[channel.epgChannelId ?: ""]?.title else channel.programName
            if (programName.isNullOrEmpty()) {
                holder.tvProgramInfo?.text = holder.itemView.context.getString(R.string.no_program_found)
            } else {
                holder.tvProgramInfo?.text = programName
            }
            holder.tvProgramDuration?.text = channel.programTime ?: ""
            // A null percentage shows an empty bar.
            holder.progressBarProgram?.progress = channel.epgPercentage ?: 0

            // The channel playing now is marked.
            holder.containerLiveChannel?.isSelected = streamID.isNotEmpty() && streamID == selectedChannelStreamID

            // The mark is hidden first so a recycled row does not show a stale favourite while the
            // check runs.
            holder.ivFavourite?.visibility = View.GONE
            // Firebase mode checks the in-memory favourites list synchronously, with no database
            // call.
            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (AppConst.liveFavouritesList.any { it?.streamId == streamID }) {
                    holder.ivFavourite?.visibility = View.VISIBLE
                }
            } else {
                // Local mode queries the repository off the main thread and applies the answer
                // back on Main.
                lifecycleScope.launch(Dispatchers.Main) {
                    val isFavorite = Ref.ObjectRef<String>()
                    isFavorite.element = ""
                    withContext(Dispatchers.IO) {
                        loadFavoriteStatus(isFavorite, this@LiveTVChannelsAdapter, holder, streamID, streamType, catID)
                    }
                    // If the holder was rebound to another position during the query, the late
                    // answer is dropped so it cannot mark the wrong channel.
                    if (holder.bindingAdapterPosition == position) {
                        holder.ivFavourite?.visibility =
                            if (isFavorite.element == "true") View.VISIBLE else View.GONE
                    }
                }
            }

            holder.containerLiveChannel?.setOnClickListener {
                // The bind-time position is saved before the PIN dialog opens, so a confirmed PIN
                // plays this row.
                tempPosition = position
                // Custom categories are judged by their customSid instead of the category id.
                val adult = if (catID.startsWith("custom")) Common.isAdultContent(channel.customSid ?: "")
                else Common.isAdultContent(catID)
                // With a null context no dialog can be shown, so even an adult channel plays
                // directly.
                if (adult && context != null) {
                    Common.showPasswordDialog(context, this, lifecycleScope)
                } else {
                    playChannel(position)
                }
            }

            holder.containerLiveChannel?.setOnLongClickListener {
                toggleFavourite(holder, position)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }

            holder.containerLiveChannel?.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        if (context is DashboardTVActivity) {
                            context.setCurrentlyFocusedChannelIndex(position)
                            // The small EPG window is updated only for the Live tab, not for the
                            // player's popup list.
                            if (listViewType != "player") {
                                context.updateCurrentChannelStatusInLiveFragmentSmallEPGWindow(channel)
                            }
                        }
                    }
                }
        } catch (_: Exception) {
        }
    }

    /**
     * "true" when the channel is in the local favourites, else "false".
     */
    suspend fun checkFavoriteStatus(holder: ViewHolder, streamID: String, streamType: String, catID: String): String? {
        // The element stays null when the repository is null or the query throws, and the method
        // then answers "false".
        val checkFavourite = Ref.ObjectRef<ArrayList<FavouriteDBModel>?>()
        loadStreamFavourites(checkFavourite, this@LiveTVChannelsAdapter, streamID, catID, streamType)
        return if (!checkFavourite.element.isNullOrEmpty()) "true" else "false"
    }

    private fun playChannel(position: Int) {
        // getOrNull makes a position left over from an older list do nothing.
        val channel = filteredData?.getOrNull(position) ?: return
        // The id is stored before the host is told, and the final rebind moves the selection mark
        // to this row.
        selectedChannelStreamID = channel.streamId ?: ""
        // Any other host only gets the mark moved, with no playback call.
        when (context) {
            is DashboardTVActivity -> {
                context.setSelectedChannelStreamID(selectedChannelStreamID)
                context.handleChannelClick(position, channel)
            }
            is LiveTVChannelPlayerActivityIJK -> context.handleChannelClick(position, channel)
        }
        notifyDataSetChanged()
    }

    private fun toggleFavourite(holder: ViewHolder, position: Int) {
        val channel = filteredData?.getOrNull(position) ?: return
        val ctx = context ?: return
        val streamID = channel.streamId ?: return
        // Firebase favourites live under rootNode / PARENT_PATH_FAV / CHILD_PATH_LIVE / streamID.
        // This branch does not change the row icon, and both toasts show in the write callback
        // whatever error it receives.
        if (Common.getAppStoragePreferenceMode(ctx) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            val query = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_LIVE)
            if (AppConst.liveFavouritesList.any { it?.streamId == streamID }) {
                query?.child(streamID)?.removeValue { _, _ ->
                    Common.showToast(ctx, ctx.getString(R.string.removed_from_favorites))
                }
            } else {
                val childUpdates: MutableMap<String, Any> = HashMap()
                // The stored value is seconds since the epoch; integer division drops the
                // remainder, so 1 000 500 ms becomes 1000.
                childUpdates[streamID] = System.currentTimeMillis() / 1000
                query?.updateChildren(childUpdates) { _, _ ->
                    Common.showToast(ctx, ctx.getString(R.string.added_to_favorites))
                }
            }
            return
        }
        // Local mode hops to IO twice, once to read the current state and once to write the
        // opposite. The toast and icon changes run on Main afterwards.
        lifecycleScope.launch(Dispatchers.Main) {
            val checkFavourite = Ref.ObjectRef<Any?>()
            withContext(Dispatchers.IO) {
                loadChannelFavourites(checkFavourite, this@LiveTVChannelsAdapter, streamID, position)
            }
            // A null, non-list or empty answer counts as not a favourite, so the channel is added.
            val isFavourite = (checkFavourite.element as? ArrayList<*>)?.isNotEmpty() == true
            withContext(Dispatchers.IO) {
                if (isFavourite) {
                    // Deletion is keyed by stream id and user only, not by category or type.
                    repo?.deleteFavourite(streamID, Common.getUserID(ctx))
                } else {
                    val favouriteDBModel = FavouriteDBModel()
                    favouriteDBModel.categoryID = channel.categoryId
                    favouriteDBModel.streamID = channel.streamId
                    favouriteDBModel.num = channel.num
                    favouriteDBModel.name = channel.name
                    favouriteDBModel.type = channel.streamType
                    favouriteDBModel.userID = Common.getUserID(ctx)
                    repo?.addToFavourite(favouriteDBModel, channel.streamType)
                }
            }
            if (isFavourite) {
                Common.showToast(ctx, ctx.getString(R.string.removed_from_favorites))
                // The icon is set on the holder captured at the long press, with no check that it
                // still shows this channel.
                holder.ivFavourite?.visibility = View.GONE
            } else {
                Common.showToast(ctx, ctx.getString(R.string.added_to_favorites))
                holder.ivFavourite?.visibility = View.VISIBLE
            }
            // The small window's favourite icon follows only when the toggled channel is the one
            // marked as playing: "false" after a removal, "added" after an addition.
            if (context is DashboardTVActivity && streamID == selectedChannelStreamID) {
                context.updateFavoriteIconSmallWindow(if (isFavourite) "false" else "added")
            }
        }
    }

    /**
     * Replaces the list (a new category was loaded) and clears the search.
     */
    fun updateDataSet(allStreams: ArrayList<LiveStreamsDBModel>) {
        allChannels = ArrayList(allStreams)
        filteredData = ArrayList(allStreams)
        // Any pending PIN position is cleared because it indexed the old list.
        tempPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Shows the whole list again after a search, without filtering.
     */
    fun loadAllChannels() {
        // The full list is shown without running the filter. A later filter call still uses
        // whatever constraint it is given.
        filteredData = ArrayList(allChannels)
        notifyDataSetChanged()
    }

    fun setSelectedChannelStreamID(streamID: String) {
        selectedChannelStreamID = streamID
        notifyDataSetChanged()
    }

    /**
     * Forgets the row that waited for the PIN and rebinds the rows.
     */
    fun resetAdapterFocus() {
        tempPosition = -1
        notifyDataSetChanged()
    }

    override fun onSubmitButtonPressed() {
        // A -1 position means no click is waiting, so a confirmed PIN then plays nothing.
        if (tempPosition >= 0) {
            playChannel(tempPosition)
        }
    }

    override fun onCancelButtonPressed() {
        tempPosition = -1
    }

    @SuppressLint("ResourceType")
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view lookup is nullable, and binding uses safe calls, so a view missing from the
         * layout is simply skipped.
         */
        var tvChannelNum: TextView? = itemView.findViewById(R.id.tv_channel_num)
        var tvChannelName: TextView? = itemView.findViewById(R.id.tv_channel_name)
        var tvProgramInfo: TextView? = itemView.findViewById(R.id.tv_program_info)
        var tvProgramDuration: TextView? = itemView.findViewById(R.id.tv_program_duration)
        var progressBarProgram: SeekBar? = itemView.findViewById(R.id.pb_program)
        var containerLiveChannel: ConstraintLayout? = itemView.findViewById(R.id.cl_live_channel)
        var ivChannelLogo: ImageView? = itemView.findViewById(R.id.iv_channel_logo)
        var ivFavourite: ImageView? = itemView.findViewById(R.id.iv_favourite)
    }
}
