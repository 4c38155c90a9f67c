/*
 * Backs a RecyclerView of poster rows from which the user picks live channels, movies or series to
 * put into a custom category. adapterType "live" or "vod" selects the live or movie list, and any
 * other value selects series. Each source list is copied into a filtered list at construction.
 * getItemCount, onBindViewHolder and the click handler all read that filtered list; ItemFilter
 * replaces it and reloadDataSet restores it. Selection lives in the two LinkedHashMaps passed in
 * by the caller, keyed by stream id or series id as a string: binding reads them to draw the
 * selected overlay, and clicks add or remove entries and report the running count to
 * AddIntoCustomCategoriesActivity.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.AddIntoCustomCategoriesActivity
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import java.util.Locale
import kotlin.jvm.internal.Ref
import coil.dispose
import coil.request.ImageRequest
/**
 * The three list parameters may be null, but only the one matching adapterType is read after init.
 * hashMappedOldSelectedData serves both "live" and "vod", and hashMappedOldSelectedDataSeries
 * serves every other type; the adapter edits both maps in place, so the caller sees every
 * selection change without any callback.
 */
class AddStreamsIntoCustomCategoryAdapter(
    private val context: Context,
    val liveStreamsList: ArrayList<LiveStreamsDBModel>?,
    val movieStreamsList: ArrayList<LiveStreamsDBModel>?,
    val seriesStreamsList: ArrayList<SeriesDBModel>?,
    private val adapterType: String,
    val hashMappedOldSelectedData: LinkedHashMap<String, LiveStreamsDBModel>,
    val hashMappedOldSelectedDataSeries: LinkedHashMap<String, SeriesDBModel>,
    private val selectedStreamsOfCustomCategories: Int
) : RecyclerView.Adapter<AddStreamsIntoCustomCategoryAdapter.ViewHolder>(), Filterable {

    /**
     * Running selection count, seeded from the caller's count rather than from the map sizes.
     * Clicks move it up or down by one and send it to the activity, so it stays in step with the
     * maps only if the seed matches the entries already in them.
     */
    var selectedItemsLiveMovies = selectedStreamsOfCustomCategories
    /**
     * One filter instance, returned by getFilter, so every filter request goes through the same
     * ItemFilter.
     */
    private val mFilter = ItemFilter()
    /**
     * Both handlers are fields of the adapter and not of a row, so every
     * OnFocusChangeAccountListener shares them; a focus change on any row cancels the delayed work
     * queued by any other row.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())

    /**
     * Filtered lists hold nullable elements so that publishResults can assign its result lists to
     * them directly; each row reads its model from these lists, not from the source lists.
     */
    private var filteredLiveList: ArrayList<LiveStreamsDBModel?> = ArrayList()
    private var filteredMoviesList: ArrayList<LiveStreamsDBModel?> = ArrayList()
    private var filteredSeriesList: ArrayList<SeriesDBModel?> = ArrayList()

    /**
     * New list objects, but the model objects inside are the same references as in the source
     * lists. A customSid or refCatId set on click is therefore visible through the source lists as
     * well, and it survives later filtering and reloads.
     */
    init {
        if (movieStreamsList != null) {
            filteredMoviesList.addAll(movieStreamsList!!)
        }
        if (seriesStreamsList != null) {
            filteredSeriesList.addAll(seriesStreamsList!!)
        }
        if (liveStreamsList != null) {
            filteredLiveList.addAll(liveStreamsList!!)
        }
    }

    /**
     * Counts only the filtered list for the current type, so an active filter shrinks the list the
     * RecyclerView shows; a type other than "live" or "vod" counts series.
     */
    override fun getItemCount(): Int {
        return if (adapterType == "live") {
            filteredLiveList.size
        } else if (adapterType == "vod") {
            filteredMoviesList.size
        } else {
            filteredSeriesList.size
        }
    }

    /**
     * Drops any active filter by refilling the filtered list from its source. If that source is
     * null, the !! throws, the catch swallows it, the filtered list stays empty and
     * notifyDataSetChanged is not called, so the RecyclerView is not told about the cleared list.
     */
    fun reloadDataSet() {
        try {
            if (adapterType == "live") {
                filteredLiveList.clear()
                filteredLiveList.addAll(liveStreamsList!!)
            } else if (adapterType == "vod") {
                filteredMoviesList.clear()
                filteredMoviesList.addAll(movieStreamsList!!)
            } else {
                filteredSeriesList.clear()
                filteredSeriesList.addAll(seriesStreamsList!!)
            }
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * Binds one of three row shapes. It sets the lock overlay, selected overlay, names, rating,
     * icon, favourite mark and focus listener, then installs a click listener that toggles
     * selection. Every view state is set in both directions, because holders are recycled and
     * would otherwise keep another item's overlays.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // -1 is RecyclerView.NO_POSITION, so a holder without a valid position is left untouched.
        if (position != -1) {
            var channelIcon: String? = ""
            var moviesIconURL: String? = ""
            var seriesIconURL: String? = ""
            var streamID = ""
            var moviesStreamID = ""
            var seriesId = ""
            var moviesRatingFromTen: String? = ""
            var seriesRatingFromTen: String? = ""
            var isLocked = false

            try {
                // The isNotEmpty checks send an empty "live" or "vod" list to the series branch.
                // There, filteredSeriesList is indexed, any exception lands in the outer catch and
                // is logged, and the row is left without a click listener.
                if (adapterType == "live" && filteredLiveList.isNotEmpty()) {
                    try {
                        // When the global adult map is empty, no row is locked and both lock views
                        // are hidden.
                        if (AppConst.adultContentMap.isNotEmpty()) {
                            // Items in a custom category are looked up by customSid, which the
                            // click handler below fills with the original categoryId. Other items
                            // are looked up by their own categoryId. A null id becomes "" before
                            // the lookup.
                            isLocked = if (filteredLiveList[position]?.categoryId?.startsWith("custom") == true) {
                                AppConst.adultContentMap.containsKey(filteredLiveList[position]?.customSid ?: "")
                            } else {
                                AppConst.adultContentMap.containsKey(filteredLiveList[position]?.categoryId ?: "")
                            }
                            if (isLocked) {
                                holder.shadowTop?.visibility = View.VISIBLE
                                holder.containerLock?.visibility = View.VISIBLE
                            } else {
                                holder.shadowTop?.visibility = View.GONE
                                holder.containerLock?.visibility = View.GONE
                            }
                        } else {
                            holder.shadowTop?.visibility = View.GONE
                            holder.containerLock?.visibility = View.GONE
                            isLocked = false
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        // A row shows as selected only when the map holds a non-null value under
                        // its id rendered as a string. A null streamId renders as "null", so all
                        // items without an id share one key.
                        if (hashMappedOldSelectedData["${filteredLiveList[position]?.streamId}"] != null) {
                            if (hashMappedOldSelectedData.containsKey("${filteredLiveList[position]?.streamId}")) {
                                holder.containerSelectedItem?.visibility = View.VISIBLE
                            } else {
                                holder.containerSelectedItem?.visibility = View.GONE
                            }
                        } else {
                            holder.containerSelectedItem?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    // Locked rows still show the primary name in tvMovieName, but the secondary
                    // name is blanked and hidden along with the icon.
                    channelIcon = filteredLiveList[position]?.streamIcon
                    holder.tvMovieName.text = filteredLiveList[position]?.name
                    if (isLocked) {
                        holder.tvMovieNameSecondary?.text = ""
                        holder.tvMovieNameSecondary?.visibility = View.GONE
                    } else {
                        holder.tvMovieNameSecondary?.text = filteredLiveList[position]?.name
                        holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                    }

                    // Kept for the favourites lookup below; a null id becomes "" and so only
                    // matches favourites whose streamId is also "".
                    streamID = filteredLiveList[position]?.streamId ?: ""

                    try {
                        // Display rule for ratings: null, "" and "0" hide the badge; a
                        // one-character value gets ".0" appended, so "7" shows "7.0"; longer
                        // values such as "7.5" or "10" show unchanged.
                        val channelRatingFromTen = filteredLiveList[position]?.ratingFromTen
                        if (channelRatingFromTen != null && channelRatingFromTen != "") {
                            if (channelRatingFromTen == "0") {
                                holder.tvMovieRating?.visibility = View.GONE
                            } else {
                                if (channelRatingFromTen.length == 1) {
                                    holder.tvMovieRating?.text = "$channelRatingFromTen.0"
                                } else {
                                    holder.tvMovieRating?.text = channelRatingFromTen
                                }
                                holder.tvMovieRating?.visibility = View.VISIBLE
                            }
                        } else {
                            holder.tvMovieRating?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    // Live rows use the channel-icon view and hide the poster view; movie and
                    // series rows do the reverse, and both are set on every bind.
                    holder.iv_playlist_icon.visibility = View.GONE
                    holder.iv_channel_icon.visibility = View.VISIBLE

                    try {
                        // Locked rows load no icon, and the view is cleared so it shows nothing
                        // from the item it showed before.
                        if (!isLocked) {
                            // Coil's shared ImageLoader; enqueue loads in the background and
                            // delivers into the target view. The same bg_poster_loading_failed
                            // drawable serves as placeholder, error and fallback, so a missing or
                            // failed URL looks the same as a load in progress.
                            val imageLoader = coil.Coil.imageLoader(holder.iv_channel_icon.context)
                            val request = ImageRequest.Builder(holder.iv_channel_icon.context)
                                .data(channelIcon)
                                .target(holder.iv_channel_icon)
                                .apply {
                                    placeholder(R.drawable.bg_poster_loading_failed)
                                    error(R.drawable.bg_poster_loading_failed)
                                    fallback(R.drawable.bg_poster_loading_failed)
                                    scale(coil.size.Scale.FIT)
                                    crossfade(750)
                                    // Keeps full ARGB bitmaps rather than 16-bit RGB565 and allows
                                    // hardware bitmaps; 750 is the crossfade duration in
                                    // milliseconds.
                                    allowRgb565(false)
                                    allowHardware(true)
                                    // The listener receives the lock flag, which is always false
                                    // on this branch, wrapped in a BooleanRef, together with the
                                    // holder.
                                    listener(SecondaryVisibilityListener(Ref.BooleanRef().also { it.element = isLocked }, holder))
                                }
                                .build()
                            imageLoader.enqueue(request)
                        } else {
                            // Cancels any Coil request still bound to this recycled view, so a
                            // late load for the previous item cannot fill a locked row.
                            holder.iv_channel_icon.dispose()
                            holder.iv_channel_icon.setImageDrawable(null)
                            holder.tvMovieNameSecondary?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        // Linear scan of the global favourites list on every bind, matching on
                        // streamId.
                        val isStreamInFavList = AppConst.liveFavouritesList.any { it.streamId == streamID }
                        if (isStreamInFavList) {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    // A new listener per bind, holding this holder's views; it replaces the one
                    // from the previous bind.
                    holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)

                } else if (adapterType == "vod" && filteredMoviesList.isNotEmpty()) {
                    // Same lock rule as the live branch, except that a null customSid or
                    // categoryId is passed to containsKey as null, not as "".
                    try {
                        if (AppConst.adultContentMap.isNotEmpty()) {
                            isLocked =
                                if (filteredMoviesList[position]?.categoryId?.startsWith("custom") == true) {
                                    // customSid here is the field the click handler fills for
                                    // movies.
                                    AppConst.adultContentMap.containsKey(filteredMoviesList[position]?.customSid)
                                } else {
                                    AppConst.adultContentMap.containsKey(filteredMoviesList[position]?.categoryId)
                                }
                            if (isLocked) {
                                holder.shadowTop?.visibility = View.VISIBLE
                                holder.containerLock?.visibility = View.VISIBLE
                            } else {
                                holder.shadowTop?.visibility = View.GONE
                                holder.containerLock?.visibility = View.GONE
                            }
                        } else {
                            holder.shadowTop?.visibility = View.GONE
                            holder.containerLock?.visibility = View.GONE
                            isLocked = false
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        // Movies share hashMappedOldSelectedData with live streams, keyed by
                        // streamId.
                        if (hashMappedOldSelectedData["${filteredMoviesList[position]?.streamId}"] != null) {
                            if (hashMappedOldSelectedData.containsKey("${filteredMoviesList[position]?.streamId}")) {
                                holder.containerSelectedItem?.visibility = View.VISIBLE
                            } else {
                                holder.containerSelectedItem?.visibility = View.GONE
                            }
                        } else {
                            holder.containerSelectedItem?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    // Movie and series posters go into iv_playlist_icon; iv_channel_icon is hidden
                    // below.
                    moviesIconURL = filteredMoviesList[position]?.streamIcon
                    holder.tvMovieName.text = filteredMoviesList[position]?.name
                    if (isLocked) {
                        holder.tvMovieNameSecondary?.text = ""
                        holder.tvMovieNameSecondary?.visibility = View.GONE
                    } else {
                        holder.tvMovieNameSecondary?.text = filteredMoviesList[position]?.name
                        holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                    }

                    moviesStreamID = filteredMoviesList[position]?.streamId ?: ""

                    try {
                        // Same badge rule as live: "8" shows "8.0", "0", "" and null hide it.
                        moviesRatingFromTen = filteredMoviesList[position]?.ratingFromTen
                        if (moviesRatingFromTen != null && moviesRatingFromTen != "") {
                            if (moviesRatingFromTen == "0") {
                                holder.tvMovieRating?.visibility = View.GONE
                            } else {
                                if (moviesRatingFromTen.length == 1) {
                                    holder.tvMovieRating?.text = "$moviesRatingFromTen.0"
                                } else {
                                    holder.tvMovieRating?.text = moviesRatingFromTen
                                }
                                holder.tvMovieRating?.visibility = View.VISIBLE
                            }
                        } else {
                            holder.tvMovieRating?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    // The reverse of the live branch: the poster view is shown and the
                    // channel-icon view hidden.
                    holder.iv_playlist_icon.visibility = View.VISIBLE
                    holder.iv_channel_icon.visibility = View.GONE

                    try {
                        if (!isLocked) {
                            val imageLoader = coil.Coil.imageLoader(holder.iv_playlist_icon.context)
                            val request = ImageRequest.Builder(holder.iv_playlist_icon.context)
                                .data(moviesIconURL)
                                .target(holder.iv_playlist_icon)
                                .apply {
                                    placeholder(R.drawable.bg_poster_loading_failed)
                                    error(R.drawable.bg_poster_loading_failed)
                                    fallback(R.drawable.bg_poster_loading_failed)
                                    scale(coil.size.Scale.FIT)
                                    crossfade(750)
                                    allowRgb565(false)
                                    allowHardware(true)
                                    // Same request settings as the live icon; the listener is
                                    // given the poster holder and a false lock flag.
                                    listener(SecondaryVisibilityListener2(Ref.BooleanRef().also { it.element = isLocked }, holder))
                                }
                                .build()
                            imageLoader.enqueue(request)
                        } else {
                            holder.iv_playlist_icon.dispose()
                            holder.iv_playlist_icon.setImageDrawable(null)
                            holder.tvMovieNameSecondary?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        // Image failures are logged under the tag "image" only in the movie
                        // branch; the live and series branches swallow them silently.
                        SmartersLog.e("image", "${e.message}")
                    }

                    try {
                        // Favourites for movies are checked against a separate global list,
                        // matched on streamId.
                        val isStreamInFavList = AppConst.movieFavouritesList.any { it.streamId == moviesStreamID }
                        if (isStreamInFavList) {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)

                } else {
                    // Series branch, used for every adapterType other than "live" and "vod".
                    try {
                        if (AppConst.adultContentMap.isNotEmpty()) {
                            // For series in a custom category, the lock lookup goes through
                            // refCatId, which the click handler fills from categoryId.
                            isLocked = if (filteredSeriesList[position]?.categoryId?.startsWith("custom") == true) {
                                AppConst.adultContentMap.containsKey(filteredSeriesList[position]?.refCatId)
                            } else {
                                AppConst.adultContentMap.containsKey(filteredSeriesList[position]?.categoryId)
                            }
                            if (isLocked) {
                                holder.shadowTop?.visibility = View.VISIBLE
                                holder.containerLock?.visibility = View.VISIBLE
                            } else {
                                holder.shadowTop?.visibility = View.GONE
                                holder.containerLock?.visibility = View.GONE
                            }
                        } else {
                            holder.shadowTop?.visibility = View.GONE
                            holder.containerLock?.visibility = View.GONE
                            isLocked = false
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        // Series selection uses its own map, keyed by seriesID rendered as a
                        // string.
                        if (hashMappedOldSelectedDataSeries["${filteredSeriesList[position]?.seriesID}"] != null){
                            if (hashMappedOldSelectedDataSeries.containsKey("${filteredSeriesList[position]?.seriesID}")){
                                holder.containerSelectedItem?.visibility = View.VISIBLE
                            }else{
                                holder.containerSelectedItem?.visibility = View.GONE
                            }
                        }else{
                            holder.containerSelectedItem?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    // Series art comes from the cover field, not from streamIcon.
                    seriesIconURL = filteredSeriesList[position]?.cover
                    holder.tvMovieName.text = filteredSeriesList[position]?.name
                    if (isLocked) {
                        holder.tvMovieNameSecondary?.text = ""
                        holder.tvMovieNameSecondary?.visibility = View.GONE
                    } else {
                        holder.tvMovieNameSecondary?.text = filteredSeriesList[position]?.name
                        holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                    }

                    seriesId = filteredSeriesList[position]?.seriesID ?: ""

                    try {
                        // Series ratings use the same display rule but come from the rating field.
                        seriesRatingFromTen = filteredSeriesList[position]?.rating
                        if (seriesRatingFromTen != null && seriesRatingFromTen != "") {
                            if (seriesRatingFromTen == "0") {
                                holder.tvMovieRating?.visibility = View.GONE
                            } else {
                                if (seriesRatingFromTen.length == 1) {
                                    holder.tvMovieRating?.text = "$seriesRatingFromTen.0"
                                } else {
                                    holder.tvMovieRating?.text = seriesRatingFromTen
                                }
                                holder.tvMovieRating?.visibility = View.VISIBLE
                            }
                        } else {
                            holder.tvMovieRating?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }

                    // As with movies, series use the poster view.
                    holder.iv_playlist_icon.visibility = View.VISIBLE
                    holder.iv_channel_icon.visibility = View.GONE

                    try {
                        if (!isLocked) {
                            val imageLoader = coil.Coil.imageLoader(holder.iv_playlist_icon.context)
                            val request = ImageRequest.Builder(holder.iv_playlist_icon.context)
                                .data(seriesIconURL)
                                .target(holder.iv_playlist_icon)
                                .apply {
                                    placeholder(R.drawable.bg_poster_loading_failed)
                                    error(R.drawable.bg_poster_loading_failed)
                                    fallback(R.drawable.bg_poster_loading_failed)
                                    scale(coil.size.Scale.FIT)
                                    crossfade(750)
                                    allowRgb565(false)
                                    allowHardware(true)
                                    // The listener is given the series holder and a false lock
                                    // flag.
                                    listener(SecondaryVisibilityListener3(Ref.BooleanRef().also { it.element = isLocked }, holder))
                                }
                                .build()
                            imageLoader.enqueue(request)
                        } else {
                            holder.iv_playlist_icon.dispose()
                            holder.iv_playlist_icon.setImageDrawable(null)
                            holder.tvMovieNameSecondary?.visibility = View.GONE
                        }
                    } catch (ignored: Exception) { }

                    try {
                        // Series favourites are matched on seriesID.
                        val isStreamInFavList = AppConst.seriesFavouritesList.any { it.seriesID == seriesId }
                        if (isStreamInFavList) {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                    // Same per-bind focus listener as the other two branches.
                    holder.rlOuter.setOnFocusChangeListener(OnFocusChangeAccountListener(holder))
                }

                // The lambda captures position from this bind and indexes the current filtered
                // list with it when clicked. A click therefore toggles whatever item sits at that
                // index in the list at click time.
                holder.rlOuter.setOnClickListener {
                    try {
                        if (adapterType == "live") {
                            if (hashMappedOldSelectedData["${filteredLiveList[position]?.streamId}"] != null) {
                                if (hashMappedOldSelectedData.containsKey("${filteredLiveList[position]?.streamId}")) {
                                    // The count never goes below zero, even if the seed was lower
                                    // than the number of entries removed.
                                    if (selectedItemsLiveMovies > 0) {
                                        selectedItemsLiveMovies--
                                    }
                                    // Removing the entry is what unselects the item; the overlay
                                    // is hidden right away, without rebinding the row.
                                    hashMappedOldSelectedData.remove("${filteredLiveList[position]?.streamId}")
                                    holder.containerSelectedItem?.visibility = View.GONE
                                } else {
                                    // When the activity is not adding to a custom category, the
                                    // item's own categoryId is copied into customSid before it is
                                    // stored. This is the field the lock lookup uses for items
                                    // whose category starts with "custom". The model object is
                                    // shared, so the source list sees the change.
                                    if (context is AddIntoCustomCategoriesActivity && !(context as AddIntoCustomCategoriesActivity).isCustomCategory){
                                        filteredLiveList[position]?.customSid = filteredLiveList[position]?.categoryId
                                    }
                                    // the map stores the selected model itself under its stream id
                                    (hashMappedOldSelectedData as MutableMap<String, Any>)["${filteredLiveList[position]?.streamId}"] = filteredLiveList[position]!!
                                    holder.containerSelectedItem?.visibility = View.VISIBLE
                                    // Each add raises the count by one. Re-adding an id that is
                                    // already present only overwrites its entry, but still raises
                                    // the count.
                                    selectedItemsLiveMovies++
                                }
                            } else {
                                // Path for an item not yet in the map: it is stamped and stored
                                // the same way as above.
                                if (context is AddIntoCustomCategoriesActivity && !(context as AddIntoCustomCategoriesActivity).isCustomCategory){
                                    filteredLiveList[position]?.customSid = filteredLiveList[position]?.categoryId
                                }
                                (hashMappedOldSelectedData as MutableMap<String, Any>)["${filteredLiveList[position]?.streamId}"] = filteredLiveList[position]!!
                                holder.containerSelectedItem?.visibility = View.VISIBLE
                                selectedItemsLiveMovies++
                            }
                            // The activity is told the new count after every click, whether the
                            // item was added or removed.
                            if (context is AddIntoCustomCategoriesActivity) {
                                (context as AddIntoCustomCategoriesActivity).updateSelectedItemsCount(selectedItemsLiveMovies)
                            }
                        } else if (adapterType == "vod") {
                            // Movie clicks follow the same add and remove rules as live clicks,
                            // using the same map and counter.
                            if (hashMappedOldSelectedData["${filteredMoviesList[position]?.streamId}"] != null) {
                                if (hashMappedOldSelectedData.containsKey("${filteredMoviesList[position]?.streamId}")) {
                                    if (selectedItemsLiveMovies > 0) {
                                        selectedItemsLiveMovies--
                                    }
                                    hashMappedOldSelectedData.remove("${filteredMoviesList[position]?.streamId}")
                                    holder.containerSelectedItem?.visibility = View.GONE
                                } else {
                                    // As for live, a movie taken from a non-custom category has
                                    // its categoryId copied into customSid.
                                    if (context is AddIntoCustomCategoriesActivity && !(context as AddIntoCustomCategoriesActivity).isCustomCategory){
                                        filteredMoviesList[position]?.customSid = filteredMoviesList[position]?.categoryId
                                    }
                                    (hashMappedOldSelectedData as MutableMap<String, Any>)["${filteredMoviesList[position]?.streamId}"] = filteredMoviesList[position]!!
                                    holder.containerSelectedItem?.visibility = View.VISIBLE
                                    selectedItemsLiveMovies++
                                }
                            } else {
                                if (context is AddIntoCustomCategoriesActivity && !(context as AddIntoCustomCategoriesActivity).isCustomCategory){
                                    filteredMoviesList[position]?.customSid = filteredMoviesList[position]?.categoryId
                                }
                                (hashMappedOldSelectedData as MutableMap<String, Any>)["${filteredMoviesList[position]?.streamId}"] = filteredMoviesList[position]!!
                                holder.containerSelectedItem?.visibility = View.VISIBLE
                                selectedItemsLiveMovies++
                            }
                            if (context is AddIntoCustomCategoriesActivity) {
                                (context as AddIntoCustomCategoriesActivity).updateSelectedItemsCount(selectedItemsLiveMovies)
                            }
                        } else {
                            // Series clicks use the series map but share selectedItemsLiveMovies
                            // with live and movie clicks.
                            if (hashMappedOldSelectedDataSeries["${filteredSeriesList[position]?.seriesID}"] != null) {
                                if (hashMappedOldSelectedDataSeries.containsKey("${filteredSeriesList[position]?.seriesID}")) {
                                    if (selectedItemsLiveMovies > 0) {
                                        selectedItemsLiveMovies--
                                    }
                                    hashMappedOldSelectedDataSeries.remove("${filteredSeriesList[position]?.seriesID}")
                                    holder.containerSelectedItem?.visibility = View.GONE
                                } else {
                                    if (context is AddIntoCustomCategoriesActivity && !(context as AddIntoCustomCategoriesActivity).isCustomCategory){
                                        // For series, the category is copied into refCatId, the
                                        // field the series lock lookup reads.
                                        filteredSeriesList[position]?.refCatId = filteredSeriesList[position]?.categoryId
                                    }
                                    (hashMappedOldSelectedDataSeries as MutableMap<String, Any>)["${filteredSeriesList[position]?.seriesID}"] = filteredSeriesList[position]!!
                                    holder.containerSelectedItem?.visibility = View.VISIBLE
                                    selectedItemsLiveMovies++
                                }
                            } else {
                                if (context is AddIntoCustomCategoriesActivity && !(context as AddIntoCustomCategoriesActivity).isCustomCategory){
                                    filteredSeriesList[position]?.refCatId = filteredSeriesList[position]?.categoryId
                                }
                                (hashMappedOldSelectedDataSeries as MutableMap<String, Any>)["${filteredSeriesList[position]?.seriesID}"] = filteredSeriesList[position]!!
                                holder.containerSelectedItem?.visibility = View.VISIBLE
                                selectedItemsLiveMovies++
                            }
                            // Reports the shared counter for series clicks as well.
                            if (context is AddIntoCustomCategoriesActivity) {
                                (context as AddIntoCustomCategoriesActivity).updateSelectedItemsCount(selectedItemsLiveMovies)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
                // Catches anything thrown while binding, including an index past the end of a
                // filtered list that changed after the RecyclerView last counted it.
                SmartersLog.e("image", "${e.message}")
            }
        }
    }

    /**
     * All three types inflate the same poster_sub layout. attachToRoot is false because the
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(view)
    }

    /**
     * Inner so that listeners built from it can reach the adapter's context and handlers. Every
     * view is looked up once per holder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var iv_channel_icon: ImageView = itemView.findViewById(R.id.iv_channel_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        /**
         * These three lookups are cast with a non-null "as", so poster_sub must contain
         * tv_movie_name_secondary, iv_add_to_fav and tv_rating; if one is missing, creating the
         * holder throws even though the fields are nullable.
         */
        var tvMovieNameSecondary: TextView? = itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivFavorite: ImageView? = itemView.findViewById<View>(R.id.iv_add_to_fav) as ImageView
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var tvMovieRating: TextView? = itemView.findViewById<View>(R.id.tv_rating) as TextView
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
        var containerSelectedItem: LinearLayout? = itemView.findViewById(R.id.container_selected_item)

    }

    /**
     * Lifts the focused row and later selects its title; on focus loss it moves the row back and
     * unselects the title. It holds direct references to the holder's views, so it acts on
     * whatever item the holder shows at that moment.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder) : View.OnFocusChangeListener {

        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon

        /**
         * Despite the parameter name, this animates translationY of rl_outer to the given value in
         * pixels, over 200 ms.
         */
        private fun performScaleYAnimation(scaleY: Float) {
            ObjectAnimator.ofFloat(view, "translationY", scaleY).apply {
                duration = 200
                start()
            }
        }

        private fun performScaleYAnimationAndAlpha(
            scaleY: Float,
            tvName: TextView,
            isVisible: Boolean
        ) {
            val objectAnimatorScale = ObjectAnimator.ofFloat(view, "translationY", scaleY)
            val objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            tvName.visibility = View.VISIBLE
            AnimatorSet().apply {
                playTogether(objectAnimatorScale, objectAnimatorAlpha)
                duration = 200
                start()
            }
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Clearing both handlers first means a quick focus move cancels the pending lift and
            // title selection of the row focus just left, so only the latest focus change plays
            // out.
            try { handler.removeCallbacksAndMessages(null) } catch (e: Exception) { }
            try { handlerGetBitmap.removeCallbacksAndMessages(null) } catch (e: Exception) { }
            // Runs on every focus change, gained or lost, whenever the context is a
            // DashboardTVActivity.
            if (context is DashboardTVActivity){
                (context as DashboardTVActivity).pauseRecyclerviewAnimationInMasterSearch(true)
            }
            if (hasFocus) {
                // The lift starts 300 ms after focus arrives, using the
                // poster_focused_translation_y dimension. Title selection follows 1000 ms later,
                // so it happens about 1300 ms after focus if focus does not move first.
                handlerGetBitmap.postDelayed({
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y).toFloat())
                    try {
                        // Posted only once the lift has run, so cancelling handlerGetBitmap within
                        // the first 300 ms also prevents this post.
                        handler.postDelayed({
                            try {
                                tvMovieName.isSelected = true
                            } catch (e: Exception) { }
                        }, 1000)
                    } catch (e: Exception) { }
                }, 300)
            } else {
                // Runs at once, with no delay; the row animates to a translationY of 1.0 pixel.
                performScaleYAnimation(1.0F)
                try { tvMovieName.isSelected = false
                } catch (e: Exception){ }
            }
        }
    }

    /**
     * Called by the activity's search; filtering then runs through ItemFilter, and results reach
     * the RecyclerView in publishResults.
     */
    override fun getFilter(): Filter {
        return mFilter
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread. The
     * filtered result is kept only in the adapter's filtered lists, never written back to the
     * source lists.
     */
    inner class ItemFilter : Filter() {

        /**
         * Builds a new list of items whose name contains the query, ignoring case, and never
         * touches the filtered list the RecyclerView is currently showing. If the source list for
         * the type is null or empty, values stays null and count 0.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // The query is lowercased with Locale.ROOT, so results do not change with the device
            // language. An empty query matches every item with a non-null name.
            val filterString = constraint.toString().lowercase(Locale.ROOT)
            val results = FilterResults()

            val liveList = ArrayList<LiveStreamsDBModel>()
            val moviesList = ArrayList<LiveStreamsDBModel>()
            val seriesList = ArrayList<SeriesDBModel>()
            // Points at the copy made for the current type; it is only used to size the result
            // list.
            val mList: ArrayList<*>

            if (adapterType == "live") {
                mList = liveList
                // The whole source list is copied first, so the scan works on a snapshot, not on
                // the caller's live list.
                if (!liveStreamsList.isNullOrEmpty()) {
                    liveList.addAll(liveStreamsList!!)
                    val nlist = ArrayList<LiveStreamsDBModel>(mList.size)
                    var filterableString: LiveStreamsDBModel
                    for (i in 0 until liveList.size) {
                        try {
                            filterableString = liveList[i]
                            // Example: query "News" becomes "news"; the name "BBC News HD"
                            // lowercases to "bbc news hd", which contains it, so the item is kept.
                            // A null name throws on !! and the catch skips that item.
                            if (filterableString.name!!.lowercase(Locale.ROOT).contains(filterString)) {
                                nlist.add(filterableString)
                            } else if (filterableString.name!!.contains(filterString)) {
                                nlist.add(filterableString)
                            }
                        } catch (e: Exception) {
                            continue
                        }
                    }

                    // Results keep the source order; with an empty query, the count equals the
                    // number of items with a non-null name.
                    results.values = nlist
                    results.count = nlist.size
                }
            } else if (adapterType == "vod") {
                mList = moviesList
                // Movies are matched by the same name rule.
                if (!movieStreamsList.isNullOrEmpty()) {
                    moviesList.addAll(movieStreamsList!!)
                    val nlist = ArrayList<LiveStreamsDBModel>(mList.size)
                    var filterableString: LiveStreamsDBModel
                    for (i in 0 until moviesList.size) {
                        try {
                            filterableString = moviesList[i]
                            if (filterableString.name!!.lowercase(Locale.ROOT).contains(filterString)) {
                                nlist.add(filterableString)
                            } else if (filterableString.name!!.contains(filterString)) {
                                nlist.add(filterableString)
                            }
                        } catch (e: Exception) {
                            continue
                        }
                    }

                    results.values = nlist
                    results.count = nlist.size
                }
            } else {
                mList = seriesList
                // Series are matched by the same name rule on SeriesDBModel.name.
                if (!seriesStreamsList.isNullOrEmpty()) {
                    seriesList.addAll(seriesStreamsList!!)
                    val nlist = ArrayList<SeriesDBModel>(mList.size)
                    var filterableString: SeriesDBModel
                    for (i in 0 until seriesList.size) {
                        try {
                            filterableString = seriesList[i]
                            if (filterableString.name!!.lowercase(Locale.ROOT).contains(filterString)) {
                                nlist.add(filterableString)
                            } else if (filterableString.name!!.contains(filterString)) {
                                nlist.add(filterableString)
                            }
                        } catch (e: Exception) {
                            continue
                        }
                    }

                    results.values = nlist
                    results.count = nlist.size
                }
            }

            // When no branch set values, publishResults gets null values and shows an empty list.
            return results
        }

        /**
         * Swaps the filtered list for the result list, or for a new empty list when values is null
         * or not an ArrayList, then tells the activity whether anything matched.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {

            try {
                if (adapterType == "live") {
                    // Example: a null result from an empty source makes filteredLiveList empty, so
                    // contentLoading(false, false) is called; one match gives
                    // contentLoading(false, true).
                    filteredLiveList = results.values as? ArrayList<LiveStreamsDBModel?> ?: ArrayList()

                    if (filteredLiveList.isNotEmpty()) {
                        if (context is AddIntoCustomCategoriesActivity) {
                            (context as AddIntoCustomCategoriesActivity).contentLoading(false, true)
                        }
                    } else {
                        if (context is AddIntoCustomCategoriesActivity) {
                            (context as AddIntoCustomCategoriesActivity).contentLoading(false, false)
                        }
                    }
                } else if (adapterType == "vod") {
                    // Same swap for movies; the flag passed to contentLoading is true only when at
                    // least one movie matched.
                    filteredMoviesList = results.values as? ArrayList<LiveStreamsDBModel?> ?: ArrayList()
                    if (filteredMoviesList.isNotEmpty()) {
                        if (context is AddIntoCustomCategoriesActivity) {
                            (context as AddIntoCustomCategoriesActivity).contentLoading(false, true)
                        }
                    } else {
                        if (context is AddIntoCustomCategoriesActivity) {
                            (context as AddIntoCustomCategoriesActivity).contentLoading(false, false)
                        }
                    }
                } else {
                    // Same swap for series; any type other than "live" or "vod" lands here.
                    filteredSeriesList = results.values as? ArrayList<SeriesDBModel?> ?: ArrayList()
                    if (filteredSeriesList.isNotEmpty()) {
                        if (context is AddIntoCustomCategoriesActivity) {
                            (context as AddIntoCustomCategoriesActivity).contentLoading(false, true)
                        }
                    } else {
                        if (context is AddIntoCustomCategoriesActivity) {
                            (context as AddIntoCustomCategoriesActivity).contentLoading(false, false)
                        }
                    }
                }

                // Redraws every row. Positions shown earlier now point into the new list,
                // including those captured by click listeners that have not yet been rebound.
                notifyDataSetChanged()
            }catch (e: Exception){}
        }


    }

}
