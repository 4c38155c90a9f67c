/*
 * Shows a row of continue-watching posters for either movies or series (picked by adapterType) and
 * handles what the user does with them. updateDataSet sorts the incoming entries newest first,
 * filters and deduplicates them by storage mode, then onBindViewHolder draws each poster's lock,
 * title, progress bar, rating, image and favourite heart. A click on a movie plays it at once
 * through Common.playWithPlayerVOD. A click on a series first asks SeriesPresenter for episode
 * info; this adapter, as SeriesInterface, parses the reply into shared lists and then calls
 * Common.playWithPlayerSeries. Both play paths pass the same rq check first. Locked entries go
 * through Common's password dialog, whose submit callback resumes with the selection stored at
 * click time. A long click opens a popup to toggle the favourite, drop the entry from continue
 * watching, or watch now.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.palette.graphics.Palette
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.imageLoader
import coil.request.ImageRequest
import coil.size.Scale
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.SeasonsDetailCallback
import com.dalredor.megatvsapphiretvboxapp.interfaces.SeriesInterface
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.presenter.SeriesPresenter
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import com.google.gson.JsonElement
/**
 * Adapter for one continue-watching row. Many actions cast context to DashboardTVActivity, so
 * those only work when the adapter lives in that activity. Any adapterType other than "movies" is
 * handled as series for layout, focus and empty-row callbacks. posterBGColorPalleteView is the
 * view whose background colour is animated from poster colours. rowIndexContinueWatching is
 * reported to the dashboard whenever a poster gains focus.
 */
class ContinueWatchingMoviesSeriesAdapter(val context: Context, private var continueWatchingList: ArrayList<ContinueWatchingMoviesSeriesClass>?,
                                            private val posterBGColorPalleteView: View, private val lifecycleScope: LifecycleCoroutineScope,
                                            private var rq: Boolean,
                                            private var  fr : SimpleDateFormat?,private var dt : Date?,private var df : DateFormat?,private var elv : String?,private var fmw : String?
                                            ,private var ukd : String?,private var unad : String?,private var uk : String?,private var una : String?,
                                            private val rowIndexContinueWatching : Int, private val loginSharedPreferences: SharedPreferences?, private val adapterType : String?,
                                            val repo : MyCustomRepositoryClass?)
    : RecyclerView.Adapter<ContinueWatchingMoviesSeriesAdapter.ViewHolder>(), SeriesInterface, CustomKeyboardCallbackListener {


    /**
     * Holds the popup from the most recent long click. Each long click replaces it, and it is read
     * by the popup buttons and by the Firebase removal helpers, which dismiss it.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Either "add" or "remove" once a popup has opened; "" before the first popup, which the
     * favourite button treats like "add". In local mode it is set only when the database query
     * returns, so a fast press can still see the previous popup's value.
     */
    var addOrRemoveFavorite = ""

    /**
     * Snapshot of the series entry being launched. launchSeries writes these fields, and
     * episodeSetFromJson and the episode-info callbacks read them later, so launchSeries must run
     * before the presenter answers. series_title is also rewritten by every bind, which is why
     * launchSeries sets it again.
     */
    private var series_cover: String = ""; private var series_categoryID: String = ""; private var series_ID: String = ""; private var series_num: String = ""; private var series_title: String = ""
    /**
     * series_seasonNum picks which parsed episodes form the current-season list. It starts at 0,
     * and launchSeries sets it to -1 when the entry has no season number.
     */
    private var series_containerExtension: String = ""; private var series_elapsedTime: String = ""; private var series_seasonNum: Int = 0; private var series_episodeID: String = ""

    /**
     * Views of the currently open popup, assigned in showAddToFavPopup. The popup focus listener
     * recolours them, and the local favourite query relabels tv_add_to_fav when it returns.
     */
    var tv_add_to_fav : TextView? = null; private var iv_add_to_fav: ImageView?= null; private var tv_view_details: TextView? = null; private var iv_view_details: ImageView?= null

    /**
     * Keeps the last cover or cover_big string read while parsing seasons. A season that has both
     * ends with cover_big, because that field is parsed second.
     */
    var episodeCover : String = ""
    /**
     * Both handlers post to the main thread and are shared by every poster. Each focus change
     * clears both, so a delayed lift, marquee or colour fade queued for the poster that just lost
     * focus never runs.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var handlerGetBitmap: Handler? = Handler(Looper.getMainLooper())
    /**
     * Created in the first init with this adapter as its SeriesInterface, so the episode-info
     * replies arrive in getSeriesEpisodeInfo or getSeriesEpisodeInfoOneStream below.
     */
    private var seriesPresenter : SeriesPresenter? = null
    /**
     * Selection kept for the password dialog. A click on a locked poster or any long click stores
     * the entry here, and onSubmitButtonPressed launches it after the password is accepted. -1
     * means nothing has been selected yet.
     */
    private var currentlySelectedStreamID : String = ""; private var currentlySelectedIndexPosition : Int = -1
    private var currentAppType: String? = null
    /**
     * oneStreamToken stays empty unless the app type is OneStream. selectedStreamType is stored
     * together with the selection above.
     */
    private var oneStreamToken : String = ""; private var selectedStreamType = ""
    /**
     * Initializers run in declaration order, so the presenter exists before the fields below are
     * set up.
     */
    init {
        seriesPresenter = SeriesPresenter(context,this)
    }

    /**
     * URL handed to the series player. launchSeries sets it from the entry, and the OneStream
     * reply can replace it with the matching episode's link.
     */
    private var videoURLToPlay : String = ""

    /**
     * Episodes parsed from the latest series reply. Each parse pass clears it before filling it,
     * and it is then handed to Common.setEpisodeList.
     */
    private val episdoeDetailsCallbacksList: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    /**
     * Episodes whose seasonNumber equals series_seasonNum, rebuilt after each reply and passed to
     * Common.setCurrentSeasonEpisodeList when not empty.
     */
    private val singleSeasonEpisodes: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    /**
     * Seasons parsed by seasonSetFromJson1 or seasonSetFromJson2. Only the OneStream reply hands
     * this list to Common.setSeasonsList.
     */
    private val seasonsDetailCallbacks1: ArrayList<SeasonsDetailCallback> =  ArrayList()

    init {

        // The app type decides which presenter request launchSeries sends and how
        // episodeSetFromJson reads the "added" field.
        currentAppType = Common.getCurrentAPPType(context)
        if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
            oneStreamToken = Common.getOneStreamToken(context)
        }
    }

    /**
     * Looks up the poster's views once per holder. Every view except ivFavorite may end up null
     * and is used with safe calls; ivFavorite goes through a hard cast, so both poster layouts
     * must contain iv_add_to_fav.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var iv_playlist_icon: ImageView? = null
        var rlOuter: ConstraintLayout? = null
        var cardView : CardView? = null
        var tvMovieName: TextView? = null
        var tvRating: TextView? = null
        var tvMovieNameSecondary: TextView? = null
        var ivFavorite: ImageView? = null
        var progressContinueWatching: SeekBar? = null
        var ivPlayIcon: ImageView? = null
        var shadowTop: View? = null
        var containerLock: LinearLayout? = null

        init {

            iv_playlist_icon = itemView.findViewById(R.id.iv_playlist_icon)
            rlOuter = itemView.findViewById(R.id.rl_outer)
            cardView = itemView.findViewById(R.id.cardView)
            tvMovieName  = itemView.findViewById(R.id.tv_movie_name)
            tvRating = itemView.findViewById(R.id.tv_rating)
            tvMovieNameSecondary  = itemView.findViewById(R.id.tv_movie_name_secondary)
            ivFavorite = itemView.findViewById<View>(R.id.iv_add_to_fav) as ImageView
            progressContinueWatching = itemView.findViewById(R.id.progress_continue_watching)
            ivPlayIcon = itemView.findViewById(R.id.iv_play_icon)
            shadowTop = itemView.findViewById(R.id.shadow_top)
            containerLock = itemView.findViewById(R.id.container_lock)
        }
    }

    /**
     * A null list counts as an empty row.
     */
    override fun getItemCount(): Int {
        return if(continueWatchingList != null){
            continueWatchingList!!.size
        }else{
            0
        }
    }

    /**
     * Refreshes the first row whose key equals streamId. The key is streamID for the three movie
     * spellings and seriesID otherwise, e.g. a "series" entry with seriesID "42" matches "42". The
     * list must have been set: with a null list the !! on bool throws, and a row with a null key
     * also throws.
     */
    fun notifyItem(streamId: String?) {
        val bool = continueWatchingList?.isNotEmpty()
        if(bool!!) {
            for (item in continueWatchingList!!.indices) {
                var id : String?
                val streamType = continueWatchingList?.get(item)?.streamType
                // "movies", "vod" and "movie" all mean a movie entry throughout this adapter; any
                // other value, including null, is treated as series.
                if (streamType == "movies" || streamType == "vod" || streamType == "movie") {
                    id = continueWatchingList?.get(item)?.streamID!!
                }else{
                    id = continueWatchingList?.get(item)?.seriesID!!
                }
                // The break refreshes only the first match, even if the same key appears in more
                // than one row.
                if(id == streamId){
                    notifyItemChanged(item)
                    break
                }
            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyStreamIDs(streamIDList : ArrayList<String>) {
        if(streamIDList.isNotEmpty()){
            val continueWatchingListIsNotEmpty = continueWatchingList?.isNotEmpty()
            if(continueWatchingListIsNotEmpty==true){
                for (i in streamIDList.indices) {
                    // For ids ["7","9"] and rows keyed 9,7,3, row 1 is refreshed for "7" and row 0
                    // for "9"; ids with no row are ignored.
                    for (k in 0 until (continueWatchingList?.size ?: 0)) {
                        var id: String? = null
                        val streamType = continueWatchingList?.get(k)?.streamType
                        if (streamType == "movies" || streamType == "vod" || streamType == "movie") {
                            id = continueWatchingList?.get(k)?.streamID!!
                        } else {
                            id = continueWatchingList?.get(k)?.seriesID!!
                        }
                        if (streamIDList[i] == id) {
                            notifyItemChanged(k)
                            break
                        }
                    }
                }
            }

        }else{
            // With no ids given, the whole row is rebound, but only when there is something to
            // show.
            val continueWatchingListIsNotEmpty = continueWatchingList?.isNotEmpty()
            if(continueWatchingListIsNotEmpty==true){
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Removes one entry and animates its removal. Any failure, such as a position out of range, is
     * swallowed and leaves the list unchanged.
     */
    fun notifyItemRemoval(position: Int) {
        try{
            val bool = continueWatchingList?.isNotEmpty()
            if(bool==true){
                continueWatchingList?.removeAt(position)
                notifyItemRemoved(position)
                // Click listeners capture the position they were bound with, so every row from the
                // removed index on is rebound to pick up its new index.
                notifyItemRangeChanged(position, itemCount)
                // After 200 ms, once the removal animation is under way, an emptied list makes the
                // dashboard refresh the matching continue-watching row.
                Handler(Looper.getMainLooper()).postDelayed({
                    val isEmptyList = continueWatchingList?.isEmpty()
                    if (isEmptyList == true && context is DashboardTVActivity) {
                        if(adapterType=="movies"){
                            (context as DashboardTVActivity).notifyContinueWatchingMoviesAdapter()
                        }else{
                            (context as DashboardTVActivity).notifyContinueWatchingSeriesAdapter()
                        }

                    }
                }, 200)
            }
        }catch (e : Exception){
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateDataSet(continueWatchingListt : ArrayList<ContinueWatchingMoviesSeriesClass>){
        val isNotEmptyList = continueWatchingListt.isNotEmpty()
        if(isNotEmptyList){
            val tempList = ArrayList<ContinueWatchingMoviesSeriesClass>()
            try {
                // Sorts oldest first by recentlyWatchedDateTime read as a Long; the reverse below
                // turns that into newest first, e.g. 100, 300, 200 becomes 300, 200, 100. A null
                // or non-numeric time throws here, the catch skips the loop, and the row is set to
                // an empty list.
                Collections.sort(continueWatchingListt, object : Comparator<ContinueWatchingMoviesSeriesClass> {
                    override fun compare(o1: ContinueWatchingMoviesSeriesClass, o2: ContinueWatchingMoviesSeriesClass): Int {
                        val time1 = o1.recentlyWatchedDateTime!!.toLong()
                        val time2 = o2.recentlyWatchedDateTime!!.toLong()
                        return when {
                            time1 > time2 -> 1
                            time1 < time2 -> -1
                            else -> 0
                        }
                    }

                })
                continueWatchingListt.reverse()
                // Entries without a streamType are dropped. Series entries must pass their storage
                // mode's flags: Firebase needs both showInContinueWatchingList and
                // recentlyWatchedStatus "true", local needs recentlyWatchedStatus "1". Series
                // entries under any other storage mode are dropped. Movie and other entries are
                // kept unless an equal entry is already in the list.
                main@ for (cwmOC in continueWatchingListt) {
                    if (cwmOC.streamType != null) {
                        if (cwmOC.streamType == "series") {
                            val appStoragePrefMode = Common.getAppStoragePreferenceMode(context)
                            if (appStoragePrefMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                                if (cwmOC.showInContinueWatchingList == "true") {
                                    if (cwmOC.recentlyWatchedStatus == "true") {
                                        // Because the list is already newest first, only the most
                                        // recent entry for each series and episodeNumber survives. Later
                                        // entries with the same number are skipped.
                                        if (tempList.isNotEmpty()) {
                                            for (o in tempList) {
                                                if (o.seriesID == cwmOC.seriesID && o.episodeNumber == cwmOC.episodeNumber) {
                                                    continue@main
                                                }
                                            }
                                        }
                                        tempList.add(cwmOC)
                                    }
                                }
                            } else if (appStoragePrefMode == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                                // contains relies on the entry class's equals, so only entries it
                                // considers equal are skipped.
                                if (cwmOC.recentlyWatchedStatus == "1" && !tempList.contains(cwmOC)) {
                                    tempList.add(cwmOC)
                                }
                            }
                        } else if (!tempList.contains(cwmOC)) {
                            tempList.add(cwmOC)
                        }
                    }
                }
                // Sorting the filtered list again and reversing keeps it newest first, so the row
                // always starts with the most recently watched entry.
                Collections.sort(tempList, object : Comparator<ContinueWatchingMoviesSeriesClass> {
                    override fun compare(o1: ContinueWatchingMoviesSeriesClass, o2: ContinueWatchingMoviesSeriesClass): Int {
                        val time1 = o1.recentlyWatchedDateTime!!.toLong()
                        val time2 = o2.recentlyWatchedDateTime!!.toLong()
                        return when {
                            time1 > time2 -> 1
                            time1 < time2 -> -1
                            else -> 0
                        }
                    }

                })
                tempList.reverse()
            }catch (e : Exception){ }
            // A failure after some entries were collected still keeps those entries.
            this.continueWatchingList = tempList
            notifyDataSetChanged()
        }else{
            this.continueWatchingList = continueWatchingListt
            notifyDataSetChanged()
        }

        // Focus is requested after every update, even when the new list is empty.
        if(adapterType=="movies"){
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).setFocusOnContinueWatchingRecyclerviewMovies()
            }
        }else{
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).setFocusOnContinueWatchingRecyclerviewSeries()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // "movies" picks the movie poster layout, any other adapterType the series layout.
        val view: View = if(adapterType=="movies"){
            LayoutInflater.from(context).inflate(R.layout.continue_watching_poster, parent, false)
        }else{
            LayoutInflater.from(context).inflate(R.layout.continue_watching_poster_series, parent, false)
        }
        return ViewHolder(view)
    }

   @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var posterURL= ""
        var streamID = ""
        val streamType: String? = continueWatchingList?.get(position)?.streamType
        val categoryID : String = continueWatchingList?.get(position)?.categoryID ?: ""
        val refCatID : String = continueWatchingList?.get(position)?.refCatID ?: ""
        //////////// Checking adult content
        val isMovieNameAdult = if(categoryID.contains("custom")){
            Common.isAdultContent(refCatID)
        }else{
            Common.isAdultContent(categoryID)
        }
        // A locked entry shows the lock and top shadow and hides the play icon; an unlocked one
        // shows the opposite.
        if(isMovieNameAdult) {
            holder.containerLock?.visibility = View.VISIBLE
            holder.shadowTop?.visibility = View.VISIBLE
            holder.ivPlayIcon?.visibility = View.GONE
        }else{
            holder.containerLock?.visibility = View.GONE
            holder.shadowTop?.visibility = View.GONE
            holder.ivPlayIcon?.visibility = View.VISIBLE
        }

        // Title falls back from name to seriesName to "". An empty name counts as missing, just
        // like null.
        try {
            series_title = ""
            if(continueWatchingList?.get(position)?.name!=null && continueWatchingList?.get(position)!!.name!!.isNotEmpty()){
                series_title = continueWatchingList?.get(position)?.name?:""
            }else{
                if(continueWatchingList?.get(position)?.seriesName != null && continueWatchingList?.get(position)!!.seriesName!!.isNotEmpty()){
                    series_title = continueWatchingList?.get(position)?.seriesName?:""
                }
            }

        } catch (e: Exception) {
        }
        holder.tvMovieName?.text = series_title
        // The secondary title stays empty for locked entries, so only the primary title shows
        // their name.
        holder.tvMovieNameSecondary?.text = if(isMovieNameAdult) "" else series_title

        // Movie entries take their poster from streamIcon and their key from streamID.
        if (streamType == "movies" || streamType == "vod" || streamType == "movie") {
            if(continueWatchingList?.get(position)?.streamIcon==null){
                posterURL = ""
            }else{
                posterURL = continueWatchingList?.get(position)?.streamIcon!!
            }

            streamID = try{
                continueWatchingList?.get(position)?.streamID?:""
            }catch (e : Exception){
                ""
            }
            try{
                // In Firebase mode elapsed and duration share a unit, so progress is their ratio
                // in percent: 1800 of 3600 gives 50. With both 0 the ratio is NaN, which rounds to
                // 0 and hides the bar.
                if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                    val movieElapsedTime = continueWatchingList?.get(position)?.movieElapsedTime?.toFloat()?:0F
                    val movieDuration = continueWatchingList?.get(position)?.movieDuration?.toFloat()?:0F
                    val progressCompleted = Math.round((movieElapsedTime/movieDuration)*100)
                    // A progress of 0 hides the bar with INVISIBLE rather than GONE, so the poster
                    // keeps its layout.
                    if(progressCompleted != 0){
                        holder.progressContinueWatching?.visibility = View.VISIBLE
                        holder.progressContinueWatching?.progress = progressCompleted
                    }else{
                        holder.progressContinueWatching?.visibility = View.INVISIBLE
                        holder.progressContinueWatching?.progress = 0
                    }
                }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                    // In local mode elapsed is stored in milliseconds and duration in seconds.
                    // Elapsed is divided by 1000 and rounded first: 900000 ms becomes 900 s, and
                    // 900 of 3600 gives 25 percent.
                    val movieElapsedTime = continueWatchingList?.get(position)?.movieElapsedTime.toString()
                    val movieDuration = continueWatchingList?.get(position)?.movieDuration.toString()
                    var recentlyWatchedMovieDurationInSecond= Math.round(Common.parseIntZero(movieElapsedTime).toFloat() / 1000)
                    val movieDurationSec = Common.parseIntZero(movieDuration)
                    val progressCompleted = Math.round((recentlyWatchedMovieDurationInSecond/movieDurationSec.toFloat())*100)
                    if(progressCompleted != 0){
                        holder.progressContinueWatching?.visibility = View.VISIBLE
                        holder.progressContinueWatching?.progress = progressCompleted
                    }else{
                        holder.progressContinueWatching?.visibility = View.INVISIBLE
                        holder.progressContinueWatching?.progress = 0
                    }
                }
            }catch (e: Exception){
            }
        } else {
            // Series posters come from movieImage in Firebase mode and from image in local mode.
            // Any other mode leaves the URL empty.
            posterURL = if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                continueWatchingList?.get(position)?.movieImage?:""
            }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                continueWatchingList?.get(position)?.image?:""
            }else{
                ""
            }
            try{
                // Series entries are keyed by seriesID for favourites and launching.
                streamID = continueWatchingList?.get(position)?.seriesID?:""
            }catch (e: Exception){
            }
            try{
                var progressCompleted = 0
                if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                    val movieElapsedTime = continueWatchingList?.get(position)?.movieElapsedTime?.toFloat()?:0F
                    val movieDuration = continueWatchingList?.get(position)?.movieDuration?.toFloat()?:0F
                    progressCompleted = Math.round((movieElapsedTime/movieDuration)*100)
                }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                    // Local series progress uses seriesElapsedTime in milliseconds and
                    // seriesDurationSec in seconds, the same way as movies: 1200000 ms of 2400 s
                    // gives 50 percent.
                    val movieElapsedTime = continueWatchingList?.get(position)?.seriesElapsedTime.toString()
                    val movieDuration = continueWatchingList?.get(position)?.seriesDurationSec.toString()
                    var recentlyWatchedMovieDurationInSecond = Math.round(Common.parseIntZero(movieElapsedTime).toFloat() / 1000)
                    val movieDurationSec = Common.parseIntZero(movieDuration)
                    progressCompleted = Math.round((recentlyWatchedMovieDurationInSecond/movieDurationSec.toFloat())*100)
                }
                if(progressCompleted != 0){
                    holder.progressContinueWatching?.visibility = View.VISIBLE
                    holder.progressContinueWatching?.progress = progressCompleted
                }else{
                    holder.progressContinueWatching?.visibility = View.INVISIBLE
                    holder.progressContinueWatching?.progress = 0
                }
            }catch (e: Exception){
            }
        }
        // Rating, poster and favourite state are applied after the progress work, so they are
        // still set when a progress value fails to parse.
        val rating = continueWatchingList?.get(position)?.rating
        setRating(rating,holder)
        setPoster(isMovieNameAdult,holder,posterURL)
        val categoryId = continueWatchingList?.get(position)?.categoryID?:""
        //This method is used to check whether the clicked movie is in favourites list or not
        checkFavoriteStatus(streamType,holder,streamID,categoryId)

        //onClick listener
        val refStreamID = streamID
        val refStreamType = streamType
        // An unlocked entry launches at once. A locked one stores the selection and opens the
        // password dialog, and onSubmitButtonPressed launches it afterwards.
        holder.rlOuter?.setOnClickListener {
            if(!isMovieNameAdult){
                proceedToInfoActivity(position,refStreamID,refStreamType)
            }else{
                currentlySelectedStreamID = refStreamID
                currentlySelectedIndexPosition = position
                selectedStreamType = refStreamType?:""
                showPasswordDialog()
            }
        }

        //onLongClick listener
        holder.rlOuter?.setOnLongClickListener {
            // The selection is stored on every long click, so the popup's watch-now button can
            // reach a locked entry through the password dialog.
            currentlySelectedStreamID = refStreamID
            currentlySelectedIndexPosition = position
            selectedStreamType = refStreamType?:""
            var streamIcon = ""

            // The popup poster uses streamIcon for movies but mainSeriesImage for series, which
            // can differ from the series image shown on the row.
            if(refStreamType == "movies" || refStreamType == "vod" || refStreamType == "movie") {

                    if(continueWatchingList?.get(position)?.streamIcon==null){
                        streamIcon = ""
                    }else{
                        streamIcon = continueWatchingList?.get(position)?.streamIcon!!
                    }

            }else{

                if(continueWatchingList?.get(position)?.mainSeriesImage ==null){
                    streamIcon = ""
                }else{
                    streamIcon = continueWatchingList?.get(position)?.mainSeriesImage!!
                }
            }

            val streamName = continueWatchingList?.get(position)?.name
            val catID = continueWatchingList?.get(position)?.categoryID
            // Returning true consumes the long click, so no ordinary click fires after it.
            showAddToFavPopup(refStreamID,catID,position,streamIcon,streamName,holder,continueWatchingList?.get(position)!!,isMovieNameAdult)
            true
        }


        ////////Focuses and clicks on Recycler view items
        holder.rlOuter?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                holder,
                position
            )
        )
    }

    /**
     * Focus listener for one poster, created on each bind. It keeps that holder's views, lifts the
     * focused poster, starts the title marquee and, if enabled, fades the shared background to the
     * poster's colour.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val positionItems: Int
    ) : View.OnFocusChangeListener {

        private var view: View? = viewHolder.rlOuter
        private var tvMovieName: TextView? = viewHolder.tvMovieName
        private var cardView : CardView? = viewHolder.cardView
        private var iv_playlist_icon: ImageView? = viewHolder.iv_playlist_icon

        /**
         * Despite its name it animates translationY, moving the whole poster vertically over 200
         * ms.
         */
        private fun performScaleYAnimation(toValue: Float) {
            val scaleYAnimator = ObjectAnimator.ofFloat(view!!, "translationY", toValue).
            apply { duration = 200 } // Duration in milliseconds
            scaleYAnimator.start()
        }

        @SuppressLint("NotifyDataSetChanged", "CutPasteId")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Clearing both shared handlers cancels any lift, marquee or colour fade still pending
            // for any poster, so only the latest focus change takes effect.
            try {
                (handler)?.removeCallbacksAndMessages(null)
                (handlerGetBitmap)?.removeCallbacksAndMessages(null)
            }catch (e : Exception){
            }
            // On focus the dashboard learns which row is active; the lift waits 300 ms, so quickly
            // moving across several posters lifts only the one the user stops on.
            if (hasFocus) {
                if(context is DashboardTVActivity){
                    (context as DashboardTVActivity).onReceiveRowIndex(rowIndexContinueWatching)
                }
                handlerGetBitmap?.postDelayed({
                    performScaleYAnimationOnFocus(this@ContinueWatchingMoviesSeriesAdapter,this)
                }, 300)

            } else {
                // On focus loss the poster is moved to translationY 1F and its title marquee
                // stops.
                performScaleYAnimation(1F)
                try {
                    tvMovieName?.isSelected = false
                }catch (e : Exception){}
            }
        }

        /**
         * Lifts the poster by poster_focused_translation_y. Without the colour effect, the marquee
         * starts one second later. With it, the poster's drawing cache is handed to Palette, and
         * one second after Palette finishes both the marquee and a one-second fade of
         * posterBGColorPalleteView start.
         */
        private fun performScaleYAnimationOnFocus(adapter : ContinueWatchingMoviesSeriesAdapter, viewHolder : OnFocusChangeAccountListener){
            viewHolder.performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y).toFloat())
            if(!AppConst.useColorPickerEffect){
                handler?.postDelayed({
                    try {
                        viewHolder.tvMovieName?.isSelected = true
                    }catch (e : Exception){}
                }, 1000)
            }else{
                viewHolder.iv_playlist_icon?.isDrawingCacheEnabled = true
                val bitmap = viewHolder.iv_playlist_icon?.drawingCache
                if(bitmap!=null){
                    try {
                        // Palette.generate works off the main thread and calls back on it. The
                        // handler post is cleared by the next focus change, so a fade never starts
                        // for a poster that is no longer focused.
                        Palette.from(bitmap).generate { b_palette ->
                            handler?.postDelayed({
                                try {
                                    viewHolder.tvMovieName?.isSelected = true
                                }catch (e : Exception){}

                                try {
                                    // The fade starts from the current background colour when it
                                    // is a ColorDrawable, otherwise from 0. 1 is the value
                                    // getDominantColor returns when the poster yields no swatch.
                                    val colorFrom: Int = if(adapter.posterBGColorPalleteView.background is ColorDrawable){
                                        (adapter.posterBGColorPalleteView.background as ColorDrawable).color
                                    }else{
                                        0
                                    }
                                    val colorTo: Int? = b_palette?.getDominantColor(1)
                                    val colorAnimation = ObjectAnimator.ofObject(adapter.posterBGColorPalleteView, "backgroundColor", ArgbEvaluator(), colorFrom, colorTo)
                                    colorAnimation.duration = 1000 // milliseconds
                                    colorAnimation.start()
                                }catch (e : Exception){}

                            }, 1000)
                        }
                    }catch (e : Exception){}
                }
            }
        }
    }

    /**
     * Shows or hides the row's heart. In Firebase mode it scans the in-memory favourite lists in
     * AppConst, matching series by seriesID and movies by streamId. In local mode it queries the
     * repository asynchronously.
     */
    private fun checkFavoriteStatus(type: String?, holder: ViewHolder, refStreamId: String,categoryId: String){
        try{
            val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
            if(appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                val liveStreamFav = if (type == "movies" || type == "vod" || type == "movie") "movies" else "series"

                var check = ""
                if (liveStreamFav == "series") {
                    if (AppConst.seriesFavouritesList.isNotEmpty()) {
                        main@ for (liveStreamDBModel in AppConst.seriesFavouritesList) {
                            if (liveStreamDBModel.seriesID == refStreamId ) {
                                check = "available"
                                break@main
                            }

                        }
                    }

                } else {
                    if (AppConst.movieFavouritesList.isNotEmpty()) {
                        main@ for (liveStreamDBModel in AppConst.movieFavouritesList) {
                            if (liveStreamDBModel.streamId == refStreamId) {
                                check = "available"
                                break@main
                            }
                        }
                    }
                }
                if (check ==  "available") {
                    holder.ivFavorite?.visibility = View.VISIBLE
                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                checkFavoriteStatusFromLocalDB(refStreamId,categoryId,type,holder,"")
            }
        }catch (e: Exception){
        }
    }

    /**
     * Asks the repository on an IO thread whether the entry is a favourite and applies the answer
     * on the main thread. A null repo gives a null answer, which is handled like "not a
     * favourite".
     */
    private fun checkFavoriteStatusFromLocalDB(refStreamId: String, categoryId: String?, type: String?, holder: ViewHolder, calledFrom : String){
        lifecycleScope.launch(Dispatchers.IO) {
            val channelIsFavourite = repo?.channelIsFavourite(refStreamId,categoryId)
            if(channelIsFavourite == 1){
                withContext(Dispatchers.Main){
                    // The popup label and addOrRemoveFavorite change only for a long-click call.
                    // Every other call shows or hides the row's heart while the holder still shows
                    // that item.
                    if(calledFrom == "long_click"){
                        addOrRemoveFavorite = "remove"
                        tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    }else if(holderShowsStream(holder, refStreamId)){
                        holder.ivFavorite?.visibility = View.VISIBLE
                    }
                }
            }else{
                withContext(Dispatchers.Main){
                    if(calledFrom == "long_click"){
                        addOrRemoveFavorite = "add"
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    }else if(holderShowsStream(holder, refStreamId)){
                        holder.ivFavorite?.visibility = View.GONE
                    }

                }
            }
        }
    }

    /**
     * Tells whether the holder still shows the entry with this key, so an async answer never sets
     * the heart on a recycled row. A holder not bound to any position has adapterPosition -1,
     * getOrNull returns null and the answer is false.
     */
    private fun holderShowsStream(holder: ViewHolder, streamID: String): Boolean {
        val item = continueWatchingList?.getOrNull(holder.adapterPosition) ?: return false
        val currentID = if (item.streamType == "movies" || item.streamType == "vod" || item.streamType == "movie") item.streamID else item.seriesID
        return (currentID ?: "") == streamID
    }

    /**
     * Hides the rating when it is missing, empty or exactly "0". A single character gets ".0"
     * appended: "7" shows as "7.0", while "7.5" and "10" show unchanged.
     */
    private fun setRating(rating: String?, holder: ViewHolder){
        try {
            if(rating!= null && rating.isNotEmpty()){
                if(rating=="0"){
                    holder.tvRating?.visibility = View.GONE
                }else{
                    if (rating.length == 1) {
                        holder.tvRating?.text = "$rating.0"
                    } else {
                        holder.tvRating?.text = rating
                    }
                    holder.tvRating?.visibility = View.VISIBLE
                }
            }else {
                holder.tvRating?.visibility = View.GONE
            }
        }catch (e: Exception){
        }
    }


    /**
     * Loads the poster with Coil. The same failure drawable serves as placeholder, error and
     * fallback image, and the new image fades in over 750 ms. allowHardware(false) keeps the
     * bitmap in software memory, which the focus listener's drawing-cache capture and Palette need
     * to read its pixels.
     */
    private fun setPoster(isCatIDAdult: Boolean, holder: ViewHolder, posterURL: String){
        try {
            // Locked rows get no image request at all: a pending one is cancelled and their
            // poster is reset to the placeholder.
            if(!isCatIDAdult){
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                if(holder.iv_playlist_icon!=null){
                    val imageLoader = holder.iv_playlist_icon!!.context.imageLoader

                    val request = ImageRequest.Builder(holder.iv_playlist_icon!!.context)
                        .data(posterURL)
                        .target(holder.iv_playlist_icon!!)
                        .error(R.drawable.bg_poster_loading_failed)
                        .fallback(R.drawable.bg_poster_loading_failed)
                        .placeholder(R.drawable.bg_poster_loading_failed)
                        .scale(Scale.FILL)
                        .crossfade(750)
                        .allowHardware(false)
                        .allowConversionToBitmap(true)
                        .listener(object : ImageRequest.Listener {
                        })
                        .build()
                    imageLoader.enqueue(request)
                }

            }else{
                holder.tvMovieNameSecondary?.visibility = View.GONE
                // Without the dispose, a load started while this holder showed an unlocked entry
                // could finish later and paint over the locked poster.
                holder.iv_playlist_icon?.dispose()
                holder.iv_playlist_icon?.setImageResource(R.drawable.bg_poster_loading_failed)
            }

        }catch (e: Exception){
        }

    }

    /**
     * Writes a favourite under the movies or series child of the favourites node. The key is the
     * stream or series id and the value is the current time in whole seconds: 1234567 ms is stored
     * as 1234. A context that is not a DashboardTVActivity throws, and the catch drops the write.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, type : String){
         var firebaseRootNode = ""
         try {
             firebaseRootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
         }catch (e: Exception){
         }
        try {
            val childPath: DatabaseReference? = when (type) {
                "movie","movies","vod" -> {
                    (context as DashboardTVActivity).ref?.child(firebaseRootNode)?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_MOVIES)
                }
                else -> {
                    (context as DashboardTVActivity).ref?.child(firebaseRootNode)?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_SERIES)
                }
            }
            // updateChildren merges this one key into the node, so other favourites stored beside
            // it stay untouched.
            val childUpdate: MutableMap<String, Any> = HashMap()
            childUpdate[streamID] = (System.currentTimeMillis() / 1000)
            // The heart appears only after Firebase calls back without an error.
            childPath?.updateChildren(childUpdate) { error, _ ->
                if (error == null) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                }
            }
        }catch (e: Exception){
        }
    }

    @SuppressLint("InflateParams")
    private fun showAddToFavPopup(streamID: String, categoryID: String?, position: Int, streamIcon : String?, name : String?, holder: ViewHolder,recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, isStreamBlocked : Boolean) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.show_add_to_fav_popup, null)
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = view
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val cl_watch_now: ConstraintLayout = view.findViewById(R.id.cl_watch_now)
        val clAddFav: ConstraintLayout = view.findViewById(R.id.cl_add_to_fav)
        val cl_view_details: ConstraintLayout = view.findViewById(R.id.cl_view_details)
        val shadow_top : View = view.findViewById(R.id.shadow_top)

        tv_add_to_fav = view.findViewById(R.id.tv_add_to_fav)
        tv_view_details = view.findViewById(R.id.tv_view_details)
        iv_add_to_fav = view.findViewById(R.id.iv_add_to_fav)
        iv_view_details = view.findViewById(R.id.iv_view_details)

        val iv_show_poster : ImageView  = view.findViewById(R.id.iv_poster)
        val tv_movie_name : TextView = view.findViewById(R.id.tv_movie_name)
        val tv_movie_name_secondary : TextView = view.findViewById(R.id.tv_movie_name_secondary)

        // Each button gets its own popup focus listener, which scales and recolours it.
        cl_watch_now.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        clAddFav.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        cl_view_details.onFocusChangeListener = OnFocusChangeAccountListenerPopup()

        // The details button is reused here as the delete-from-continue-watching button, with its
        // icon and label replaced.
        iv_view_details?.setImageResource(R.drawable.icon_delete_continue_watching)
        tv_view_details?.text = context.getString(R.string.delete_continue_watching)
        tv_movie_name.text = name

        // A locked entry gets only the shadow over the poster, and no image is loaded for it.
        if(isStreamBlocked){
            shadow_top.visibility = View.VISIBLE
            tv_movie_name_secondary.visibility = View.GONE
        }else{
            shadow_top.visibility = View.GONE
            try {
                val imageLoader = iv_show_poster.context.imageLoader

                val request = ImageRequest.Builder(iv_show_poster.context)
                    .data(streamIcon)
                    .target(iv_show_poster)
                    .error(R.drawable.bg_poster_loading_failed)
                    .fallback(R.drawable.bg_poster_loading_failed)
                    .placeholder(R.drawable.bg_poster_loading_failed)
                    .scale(Scale.FILL)
                    .crossfade(750)
                    .allowHardware(false)
                    .allowConversionToBitmap(true)
                    .listener(object : ImageRequest.Listener {
                    })
                    .build()
                imageLoader.enqueue(request)
            }catch (e: Exception){
            }
        }


        // In Firebase mode the favourite label is decided at once from the AppConst lists. In
        // local mode checkFavoriteStatusFromLocalDB is called with "long_click" and sets both the
        // label and addOrRemoveFavorite once its query returns.
        if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
            //This method is used to check whether the clicked movie is in favourites list or not
            val liveStreamFav = if(recentMoviesInfoModel.streamType == "movies" || recentMoviesInfoModel.streamType == "movie"|| recentMoviesInfoModel.streamType == "vod") "movies" else "series"
            var check = ""
            if (liveStreamFav == "series") {
                main@ for (liveStreamDBModel in AppConst.seriesFavouritesList) {
                    if (liveStreamDBModel.seriesID== streamID ) {
                        check = "available"
                        break@main
                    }
                }
            } else {
                main@ for (liveStreamDBModel in AppConst.movieFavouritesList) {
                    if (liveStreamDBModel.streamId  == streamID.toString()) {
                        check = "available"
                        break@main
                    }
                }
            }
            if (check ==  "available") {
                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                addOrRemoveFavorite = "remove"
            } else {
                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                addOrRemoveFavorite = "add"
            }
        }else{
            checkFavoriteStatusFromLocalDB(streamID,categoryID,recentMoviesInfoModel.streamType,holder,"long_click")
        }

        // Adds or removes the favourite by entry type and storage mode. Firebase changes show or
        // hide the heart when their callback reports no error. Local changes run on an IO thread
        // and pass the holder's heart view to the repository. The popup closes straight after the
        // request is started, without waiting for it to finish.
        clAddFav.setOnClickListener {
            if(recentMoviesInfoModel.streamType == "movies" || recentMoviesInfoModel.streamType == "movie" || recentMoviesInfoModel.streamType == "vod"){
                if(addOrRemoveFavorite=="remove") {
                    if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamID.toString(),holder,recentMoviesInfoModel.streamType!!)
                    }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                        lifecycleScope.launch(Dispatchers.IO) {
                            repo?.deleteChannelFromFavourite(streamID.toString(),AppConst.FAVOURITE_MOVIES_ADAPTER,holder.ivFavorite!!)
                        }
                    }
                }else{
                    if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                        addFavoriteIntoFirebaseRealtimeDatabase(streamID.toString(),holder,recentMoviesInfoModel.streamType ?: "")
                    }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                        lifecycleScope.launch(Dispatchers.IO) {
                            // Local movie favourites are always saved with streamType "movie",
                            // whatever spelling the entry used.
                            val liveStreamDBModel = LiveStreamsDBModel()
                            liveStreamDBModel.streamId = streamID
                            liveStreamDBModel.streamType = "movie"
                            liveStreamDBModel.name = name
                            liveStreamDBModel.streamIcon = streamIcon
                            liveStreamDBModel.categoryId = categoryID
                            repo?.addChannelToFavourite(liveStreamDBModel,AppConst.FAVOURITE_MOVIES_ADAPTER,holder.ivFavorite!!)
                        }
                    }
                }
            }else{
                if(addOrRemoveFavorite=="remove") {
                    if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamID.toString(),holder,"series")
                    }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                        lifecycleScope.launch(Dispatchers.IO) {
                            repo?.deleteChannelFromFavourite(streamID.toString(),AppConst.FAVOURITE_SERIES_ADAPTER,holder.ivFavorite!!)
                        }
                    }
                }else{
                    if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                        addFavoriteIntoFirebaseRealtimeDatabase(streamID.toString(),holder,"series")
                    }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                        lifecycleScope.launch(Dispatchers.IO) {
                            val seriesDBModel = SeriesDBModel()
                            seriesDBModel.seriesID = streamID
                            seriesDBModel.name = name
                            seriesDBModel.cover = streamIcon
                            seriesDBModel.categoryId = categoryID
                            repo?.addChannelToFavourite(seriesDBModel,AppConst.FAVOURITE_SERIES_ADAPTER,holder.ivFavorite!!)
                        }
                    }
                }
            }
            popupWindow?.dismiss()
        }

        // Removes the entry from continue watching. In Firebase mode a movie's record is deleted,
        // while a series is only flagged as hidden. In local mode the dashboard's
        // channelIsRecentWatching is given the row position and the matching delete action.
        cl_view_details.setOnClickListener {
            if(recentMoviesInfoModel.streamType == "movies" || recentMoviesInfoModel.streamType == "movie" || recentMoviesInfoModel.streamType == "vod"){
                if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                    deleteRecentlyWatchedMovieStatusInFirebase(streamID.toString())
                }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                    lifecycleScope.launch(Dispatchers.IO) {
                        (context as DashboardTVActivity).channelIsRecentWatching(position,streamID.toString(),AppConst.DELETE_RECENT_MOVIE)
                    }
                }
            }else{
                if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
                    removeRecentlyWatchedSeriesStatusInFirebase(streamID.toString())
                }else if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                    lifecycleScope.launch(Dispatchers.IO) {
                        (context as DashboardTVActivity).channelIsRecentWatching(position,streamID.toString(),AppConst.DELETE_RECENT_SERIES_EPISODE)
                    }
                }

            }
        }
        // The popup closes before playback or the password dialog starts. The password path uses
        // the selection stored by the long click.
        cl_watch_now.setOnClickListener {
            popupWindow?.dismiss()
            if(!isStreamBlocked){
                proceedToInfoActivity(position,streamID,recentMoviesInfoModel.streamType)
            }else{
                showPasswordDialog()
            }
        }
        // Clearing the background drawable and showing the popup centred on its own content view
        // makes it cover the whole window.
        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }


    /**
     * Removes exactly the key that addFavoriteIntoFirebaseRealtimeDatabase writes. The heart hides
     * once Firebase calls back without an error.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, type : String){
        // The root node falls back to "" when it cannot be built.
        var firebaseRootNode = ""
        try {
            firebaseRootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        }catch (e: Exception){
        }
        try {
            // The three movie spellings go to the movies node and every other type to the series
            // node, so add and delete always agree on the path for the same type.
            val databaseRef: DatabaseReference? = when (type) {
                "movie","movies","vod" -> {
                    (context as DashboardTVActivity).ref?.child(firebaseRootNode)?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamID)
                }
                else -> {
                    (context as DashboardTVActivity).ref?.child(firebaseRootNode)?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_SERIES)?.child(streamID)
                }
            }
            databaseRef?.removeValue { error, _ ->
                if (error == null) {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }
        }catch (e: Exception){
        }
    }

    /**
     * Sets showInContinueWatchingList to "false" on the series record instead of deleting it.
     * updateDataSet's Firebase filter drops series entries whose flag is not "true". The popup
     * closes right away without waiting for the write; a null reference throws at the !! and the
     * catch skips both steps.
     */
    private fun removeRecentlyWatchedSeriesStatusInFirebase(seriesID : String){
        var firebaseRootNode = ""
        try {
            firebaseRootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        }catch (e: Exception){
        }
        try {
            if (context is DashboardTVActivity) {
                val databaseRef = (context as DashboardTVActivity).ref?.child(firebaseRootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_SERIES)
                    ?.child(seriesID)
                val updateItems: MutableMap<String, Any> = HashMap()
                updateItems["showInContinueWatchingList"] = "false"
                databaseRef!!.updateChildren(
                    updateItems
                )
                if (popupWindow != null && popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                }
            }
        }catch (e : Exception){
        }
    }

    /**
     * Deletes the movie's continue-watching record. The popup closes in the completion callback
     * whether or not Firebase reports an error.
     */
    private fun deleteRecentlyWatchedMovieStatusInFirebase(streamid : String){
        var firebaseRootNode = ""
        try {
            firebaseRootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        }catch (e: Exception){
        }
        try {
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).ref?.child(firebaseRootNode)
                    ?.child(AppConst.PARENT_PATH_RECENT)
                    ?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamid)?.removeValue(object : DatabaseReference.CompletionListener {
                        override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                            try {
                                if (popupWindow != null && popupWindow!!.isShowing) {
                                    popupWindow!!.dismiss()
                                }
                            }catch (e : Exception){}
                        }
                    })!!
            }
        }catch (e : Exception){
        }
    }

    /**
     * Launches only inside DashboardTVActivity: movies go to launchMovie, every other type to
     * launchSeries.
     */
    private fun proceedToInfoActivity(position : Int, refStreamId: String, type : String?){
        if (context is DashboardTVActivity) {
            if (type == "movies" || type == "vod" || type == "movie") {
                launchMovie(position,refStreamId)
            }else{
                launchSeries(position,refStreamId)
            }
        }
    }

    /**
     * Hands the entry to the VOD player as a one-item list through Common.setVodList. The duration
     * must be a whole number: "5400" gives 5400, while "5400.5" or null gives 0.
     */
    private fun launchMovie(position: Int, refStreamId: String){
        val liveStreamDBModel = LiveStreamsDBModel()
        liveStreamDBModel.name = continueWatchingList?.get(position)?.name
        liveStreamDBModel.streamIcon = continueWatchingList?.get(position)?.streamIcon
        liveStreamDBModel.streamId = continueWatchingList?.get(position)?.streamID
        liveStreamDBModel.streamType = continueWatchingList?.get(position)?.streamType
        liveStreamDBModel.contaiinerExtension = continueWatchingList?.get(position)?.containerExtension
        liveStreamDBModel.categoryId = continueWatchingList?.get(position)?.categoryID
        liveStreamDBModel.num = continueWatchingList?.get(position)?.num.toString()
        liveStreamDBModel.url = continueWatchingList?.get(position)?.url
        liveStreamDBModel.links = continueWatchingList?.get(position)?.url
        liveStreamDBModel.ratingFromTen = continueWatchingList?.get(position)?.rating
        liveStreamDBModel.movieDuraton = continueWatchingList?.get(position)?.movieDuration
        liveStreamDBModel.adult = continueWatchingList?.get(position)?.isAdult
        liveStreamDBModel.genre = continueWatchingList?.get(position)?.genre
        var movieDurationFinal = 0
        try{
            movieDurationFinal = continueWatchingList?.get(position)?.movieDuration?.toInt()?:0
        }catch (e: Exception){
        }

        val vodList = arrayListOf<LiveStreamsDBModel>()
        vodList.add(liveStreamDBModel)
        Common.setVodList(vodList)
        // df( here calls the function below, while df?.format uses the DateFormat property of the
        // same name. The day count runs from the install time, formatted with fr, to dt, formatted
        // by that property and parsed back with fr. When the count reaches ux() and both ukd and
        // unad are non-null, rq turns false unless uk equals ukd or una equals unad. Nothing in
        // this adapter sets rq back to true.
        if(df(fr!!, fr!!.format(Date(cit(context))), df?.format(
                dt!!
            ))>= ux() && ukd!=null && unad!=null){
            if (uk == ukd || una == unad){rq = rq}else{rq=false}
        }
        // With rq false the click ends here: the VOD list has been set, but no player starts.
        if(rq){
           Common.playWithPlayerVOD(
               context, "", refStreamId,
               continueWatchingList?.get(position)?.streamType, continueWatchingList?.get(position)?.containerExtension,
               continueWatchingList?.get(position)?.num.toString(),
               continueWatchingList?.get(position)?.name, continueWatchingList?.get(position)?.url, movieDurationFinal, "home")
        }
    }

    /**
     * Copies the entry into the series_* fields, shows the dashboard loader and requests the
     * episode info. Playback happens later, in the presenter callback. Login credentials default
     * to "" when the preferences are missing.
     */
    private fun launchSeries(position: Int, refStreamId: String){
        try {
            series_ID = continueWatchingList?.get(position)?.seriesID?:""
            series_title = continueWatchingList?.get(position)?.name?:""
            series_cover = if(continueWatchingList?.get(position)?.mainSeriesImage ==null){
                ""
            }else{
                continueWatchingList?.get(position)?.mainSeriesImage?:""
            }
            series_num = continueWatchingList?.get(position)?.num?:""
            series_categoryID = continueWatchingList?.get(position)?.categoryID?:""
            series_elapsedTime = continueWatchingList?.get(position)?.movieElapsedTime.toString()
            series_containerExtension = continueWatchingList?.get(position)?.containerExtension?:""
            // A missing season number becomes -1, so episodes without a season, which are also
            // parsed as -1, form the current-season list.
            series_seasonNum  = continueWatchingList?.get(position)?.seasonNumber?:-1
            series_episodeID = continueWatchingList?.get(position)?.id?:""
            videoURLToPlay = continueWatchingList?.get(position)?.url?:""
        }catch (e: Exception){
        }
        val username = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME,"")?:""
        val password = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD,"")?:""
        try {
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).showProgressLoader((context as Activity),"")
            }
        }catch (e: Exception){
        }
        // The Xtream-style request needs the login user and password; the OneStream request needs
        // the token read at construction. Any other app type leaves the loader showing with no
        // request.
        if(currentAppType == AppConst.TYPE_API){
            seriesPresenter?.getSeriesEpisode(username, password, refStreamId)
        }else if(currentAppType == AppConst.TYPE_ONESTREAM_API) {
            seriesPresenter?.getSeriesEpisodeInfoOneStream(refStreamId, oneStreamToken)
        }

    }

    private fun showPasswordDialog(){
        // Common's dialog calls back onSubmitButtonPressed or onCancelButtonPressed on this
        // adapter.
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    // Install time of this app in milliseconds, 0 when the package cannot be found
    fun cit(context: Context): Long {
        return try {
            context.packageManager.getPackageInfoCompat(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    // Number of whole days from oldDate to newDate, 0 when either cannot be parsed
    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        return try {
            val newTime = format.parse(newDate!!)?.time!!
            val oldTime = format.parse(oldDate!!)?.time!!
            // DAYS.convert truncates toward zero: a 36-hour gap counts as 1 day and a gap of minus
            // 36 hours as -1.
            TimeUnit.DAYS.convert(newTime - oldTime, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            0L
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }
    }

    /**
     * Cancelling keeps the stored selection, and nothing is launched.
     */
    override fun onCancelButtonPressed() {

    }

    override fun onSubmitButtonPressed() {
        // Launches the entry stored by the last click on a locked poster or the last long click.
        proceedToInfoActivity(currentlySelectedIndexPosition,currentlySelectedStreamID,selectedStreamType)
    }

    /**
     * onFailed, atStart and onFinish do nothing here; the loader is closed by the error and
     * episode-info callbacks.
     */
    override fun onFailed(errorMessage: String?) {
    }

    override fun atStart() {
    }

    override fun onFinish() {
    }

    /**
     * The error message is not shown: the loader closes and a generic toast appears.
     */
    override fun seriesError(message: String?) {
        try {
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).dismissProgressLoader()
            }
        }catch (e: Exception){
        }
        Common.showToast(context, context.getString(R.string.something_wrong))
    }

    override fun seriesErrorOneStream(message: String?) {
        try {
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).dismissProgressLoader()
            }
        }catch (e: Exception){
        }
        Common.showToast(context, context.getString(R.string.something_wrong))
    }

    /**
     * Parses an Xtream-style series info reply. Seasons are read as an array and, if that throws,
     * as an object keyed by season. Episodes are read as an array of arrays and then as an object
     * of arrays. The parsed lists go to Common, the loader closes, and playback starts if rq
     * allows. Playback uses the entry's stored URL and episode id, so it starts even when parsing
     * fails.
     */
    override fun getSeriesEpisodeInfo(jsonElement: JsonElement?) {
        try {
            if(jsonElement!=null){
                val jsonObjectSeriesInfo = JSONObject(jsonElement.toString())
                val seasons = jsonObjectSeriesInfo.getString("seasons")
                val episodes = jsonObjectSeriesInfo.getString("episodes")
                // getString returns the raw text, so "[]" skips an empty seasons array. When
                // seasons is an object, getJSONArray throws and the catch retries in object form.
                if(seasons!="[]") try {
                    /// Get the array of the seasons
                    val jsonArraySeasons: JSONArray = jsonObjectSeriesInfo.getJSONArray("seasons" )

                    val seasonNumsJSONArray = jsonArraySeasons.length()
                    episdoeDetailsCallbacksList.clear()
                    for (i in 0 until seasonNumsJSONArray) {
                        if(jsonArraySeasons.get(i) is JSONObject){
                            seasonSetFromJson1(jsonArraySeasons.get(i) as JSONObject)
                        }

                    }
                } catch (e: Exception) {
                    // Object form, e.g. {"1":{…},"2":{…}}: each key whose value is an object
                    // becomes one season.
                    try {
                        val jsonObjectSeasons = jsonObjectSeriesInfo.getJSONObject("seasons")
                        val iterator = jsonObjectSeasons.keys()
                        seasonsDetailCallbacks1.clear()
                        while(iterator.hasNext()) {
                            val key = iterator.next()
                            if(jsonObjectSeasons[key] is JSONObject){
                                seasonSetFromJson2(jsonObjectSeasons,key)
                            }

                        }
                    } catch (e: Exception) {
                    }
                }

                // Episodes that come as [[…],[…]] are parsed one inner array at a time.
                if(episodes!="[]") {
                    try {

                        val jsonArrayEpisodes = jsonObjectSeriesInfo.getJSONArray("episodes" )
                        episdoeDetailsCallbacksList.clear()
                        val episodeNumsJSONArray = jsonArrayEpisodes.length()
                        episdoeDetailsCallbacksList.clear()
                        for (i in 0 until episodeNumsJSONArray) {
                            if(jsonArrayEpisodes.get(i) is JSONArray){
                                episodeSetFromJson(JSONArray(jsonArrayEpisodes.get(i).toString()),JSONArray(jsonArrayEpisodes.get(i).toString()).length())
                            }

                        }

                    }catch (e : Exception){}

                    // Runs even after the array form succeeded. Then getJSONObject throws, the
                    // outer catch ends parsing and the array result is kept; in object form the
                    // array attempt fails and this loop fills the list instead.
                    val jsonObjectEpisodes = jsonObjectSeriesInfo.getJSONObject("episodes") // Because some series Info are send in { "1": [] , "2": [] } form
                    episdoeDetailsCallbacksList.clear()
                    val iterator = jsonObjectEpisodes.keys()
                    while(iterator.hasNext()) {
                        val key = iterator.next() as String

                        if(jsonObjectEpisodes[key] is JSONArray){
                            val jsonArrayEpisode =  JSONArray(jsonObjectEpisodes.get(key).toString())
                            episodeSetFromJson(jsonArrayEpisode,jsonArrayEpisode.length())
                        }

                    }
                }
            }

        } catch (e: Exception) {
        }
        // Publishes all episodes, then the ones in the launched season. With series_seasonNum 2
        // and episode seasons 1, 1, 2, 2, 2, the current-season list holds three episodes. When
        // none match, setCurrentSeasonEpisodeList is not called.
        if (episdoeDetailsCallbacksList.size > 0) {
            Common.setEpisodeList(episdoeDetailsCallbacksList)
            singleSeasonEpisodes.clear()
            for (i in 0 until episdoeDetailsCallbacksList.size) {
                if (episdoeDetailsCallbacksList[i].seasonNumber != null
                    && episdoeDetailsCallbacksList[i].seasonNumber == series_seasonNum){
                    singleSeasonEpisodes.add(episdoeDetailsCallbacksList[i])
                }
            }
            if (singleSeasonEpisodes.size > 0) {
                Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)
            }
        }
        try {
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).dismissProgressLoader()
            }
        }catch (e: Exception){
        }
        // The same rq check as launchMovie guards series playback.
        if(df(fr!!, fr!!.format(Date(cit(context))), df?.format(
                dt!!
            ))>= ux() && ukd!=null && unad!=null){
            if (uk == ukd || una == unad){rq = rq}else{rq=false}
        }
        if(rq){
            Common.playWithPlayerSeries(context,"",series_episodeID,"series",series_containerExtension,"0",series_title,null,videoURLToPlay)
        }
    }

    /**
     * Parses a OneStream series reply. Unlike the Xtream path, it checks each key with has() and
     * each value's type before reading it, publishes the seasons list, and takes the play URL from
     * the episode whose id matches the launched one.
     */
    override fun getSeriesEpisodeInfoOneStream(jsonElement: JsonElement?) {
        try {
            // A reply that is just "[]" skips parsing, but the loader still closes and playback
            // still runs below.
            if(jsonElement!=null && jsonElement.toString()!="[]"){
                val jsonObjectSeriesInfo = JSONObject(jsonElement.toString())
                val seasons = if(jsonObjectSeriesInfo.has("seasons")) jsonObjectSeriesInfo.getString("seasons") else null
                val episodes = if(jsonObjectSeriesInfo.has("episodes")) jsonObjectSeriesInfo.getString("episodes") else null
                if(seasons!=null && seasons!="[]") {
                    try {
                        // Array and object season forms are each tried under their own type check,
                        // so only the matching branch fills the list.
                        if(jsonObjectSeriesInfo["seasons"] is JSONArray){
                            /// Get the array of the seasons
                            val jsonArraySeasons: JSONArray = jsonObjectSeriesInfo.getJSONArray("seasons" )

                            val seasonNumsJSONArray = jsonArraySeasons.length()
                            seasonsDetailCallbacks1.clear()
                            for (i in 0 until seasonNumsJSONArray) {
                                if(jsonArraySeasons.get(i) is JSONObject){
                                    seasonSetFromJson1(jsonArraySeasons.get(i) as JSONObject)
                                }

                            }
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        if(jsonObjectSeriesInfo["seasons"] is JSONObject){
                            val jsonObjectSeasons = jsonObjectSeriesInfo.getJSONObject("seasons")
                            val iterator = jsonObjectSeasons.keys()
                            seasonsDetailCallbacks1.clear()
                            while(iterator.hasNext()) {
                                val key = iterator.next()
                                if(jsonObjectSeasons[key] is JSONObject){
                                    seasonSetFromJson2(jsonObjectSeasons,key)
                                }

                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                if(episodes != null &&  episodes !="[]") {
                    try {
                        if(jsonObjectSeriesInfo["episodes"] is JSONArray){
                            val jsonArrayEpisodes = jsonObjectSeriesInfo.getJSONArray("episodes" )
                            episdoeDetailsCallbacksList.clear()
                            val episodeNumsJSONArray = jsonArrayEpisodes.length()
                            episdoeDetailsCallbacksList.clear()
                            for (i in 0 until episodeNumsJSONArray) {
                                if(jsonArrayEpisodes.get(i) is JSONArray){
                                    episodeSetFromJson(JSONArray(jsonArrayEpisodes.get(i).toString()),JSONArray(jsonArrayEpisodes.get(i).toString()).length())
                                }

                            }
                        }
                    }catch (e : Exception){}

                    // Read only when the value is an object, so an array-form result is not
                    // cleared.
                    if(jsonObjectSeriesInfo["episodes"] is JSONObject){
                        val jsonObjectEpisodes = jsonObjectSeriesInfo.getJSONObject("episodes") // Because some series Info are send in { "1": [] , "2": [] } form
                        episdoeDetailsCallbacksList.clear()
                        val iterator = jsonObjectEpisodes.keys()
                        while(iterator.hasNext()) {
                            val key = iterator.next() as String

                            if(jsonObjectEpisodes[key] is JSONArray){
                                val jsonArrayEpisode =  JSONArray(jsonObjectEpisodes.get(key).toString())
                                episodeSetFromJson(jsonArrayEpisode,jsonArrayEpisode.length())
                            }

                        }
                    }
                }
            }

        } catch (e: Exception) {
        }

        if (seasonsDetailCallbacks1.size > 0) {
            Common.setSeasonsList(seasonsDetailCallbacks1)
        }
        if (episdoeDetailsCallbacksList.size > 0) {
            Common.setEpisodeList(episdoeDetailsCallbacksList)
            singleSeasonEpisodes.clear()
            for (i in 0 until episdoeDetailsCallbacksList.size) {
                if (episdoeDetailsCallbacksList[i].seasonNumber != null
                    && episdoeDetailsCallbacksList[i].seasonNumber == series_seasonNum){
                    singleSeasonEpisodes.add(episdoeDetailsCallbacksList[i])
                }
            }
            if (singleSeasonEpisodes.size > 0) {
                Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)
                // Takes the matching episode's link (mp4 preferred over mkv when parsed); a null
                // link becomes "". Without a match, the URL stored by launchSeries stays.
                for (i in singleSeasonEpisodes){
                    if(i.id == series_episodeID){
                        videoURLToPlay = i.links ?:""
                        break
                    }
                }
            }
        }
        try {
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).dismissProgressLoader()
            }
        }catch (e: Exception){
        }
        if(df(fr!!, fr!!.format(Date(cit(context))), df?.format(
                dt!!
            ))>= ux() && ukd!=null && unad!=null){
            if (uk == ukd || una == unad){rq = rq}else{rq=false}
        }
        if(rq){
            Common.playWithPlayerSeries(context,"",series_episodeID,"series",series_containerExtension,"0",series_title,null,videoURLToPlay)
        }
    }

    /**
     * Turns one season object into a SeasonsDetailCallback. Missing text fields become "". Missing
     * or zero numeric fields become -1: {"season_number":0} gives -1, and {"season_number":"3"}
     * gives 3, since org.json's getInt converts numeric strings. A value that cannot be read as a
     * number also gives -1.
     */
    private fun seasonSetFromJson1(seasonsAsObject: JSONObject){
        try {
            val getSeasonInfoModel = SeasonsDetailCallback()
            getSeasonInfoModel.airDate = try {
                if(!seasonsAsObject.has("air_date")){
                     ""
                }else{
                     seasonsAsObject.getString("air_date")
                }
            }catch (e: Exception){
                ""
            }

            getSeasonInfoModel.episodeCount = try {
                if(!seasonsAsObject.has("episode_count") || seasonsAsObject.getInt("episode_count") == 0){
                    -1
                }else{
                    seasonsAsObject.getInt("episode_count")
                }
            }catch (e: Exception){
                -1
            }
            getSeasonInfoModel.id = try {
                if(!seasonsAsObject.has("id") || seasonsAsObject.getInt("id") == 0){
                    -1
                }else{
                    seasonsAsObject.getInt("id")
                }
            }catch (e: Exception){
                -1
            }

            getSeasonInfoModel.name = try{
                if(!seasonsAsObject.has("name")){
                     ""
                }else{
                     seasonsAsObject.getString("name")
                }
            }catch (e: Exception){
                ""
            }

            getSeasonInfoModel.overview = try {
                if(!seasonsAsObject.has("overview")){
                     ""
                }else{
                     seasonsAsObject.getString("overview")
                }
            }catch (e: Exception){
                ""
            }

            getSeasonInfoModel.seasonNumber = try {
                if(!seasonsAsObject.has("season_number") || seasonsAsObject.getInt("season_number") == 0){
                    -1
                }else{
                    seasonsAsObject.getInt("season_number")
                }
            }catch (e: Exception){
                -1
            }

            // Each cover that is present is also stored in episodeCover; when both are present,
            // cover_big is stored last.
            getSeasonInfoModel.cover = try {
                if(!seasonsAsObject.has("cover")){
                    ""
                }else{
                    episodeCover = seasonsAsObject.getString("cover")
                    episodeCover
                }
            }catch (e: Exception){
                ""
            }

            getSeasonInfoModel.coverBig = try{
                if(!seasonsAsObject.has("cover_big")){
                     ""
                }else{
                    episodeCover =  seasonsAsObject.getString("cover_big")
                    episodeCover
                }
            }catch (e: Exception){
                ""
            }

            seasonsDetailCallbacks1.add(getSeasonInfoModel)
        } catch (e: Exception) {
        }
    }

    /**
     * Same mapping as seasonSetFromJson1 for the value under key k. A value that is not an object
     * leaves objOfKey null, and every field gets its default.
     */
    private fun seasonSetFromJson2(seasonsAsObject: JSONObject, k : String){
        try {
            val getSeasonInfoModel = SeasonsDetailCallback()

            val objOfKey = try{
                seasonsAsObject[k] as JSONObject
            }catch (e: Exception){
                null
            }

            getSeasonInfoModel.airDate = try {
                if(objOfKey == null || !objOfKey.has("air_date")){
                     ""
                }else{
                     objOfKey.getString("air_date").toString()
                }
            }catch (e: Exception){
                 ""
            }

            getSeasonInfoModel.episodeCount = try {
                if(objOfKey == null || !objOfKey.has("episode_count") ||  objOfKey.getInt("episode_count") == 0){
                    -1
                }else{
                     (seasonsAsObject[k] as JSONObject).getInt("episode_count")
                }
            }catch (e: Exception){
                -1
            }
            getSeasonInfoModel.id = try {
                if(objOfKey == null || !objOfKey.has("id") || objOfKey.getInt("id") == 0){
                    -1
                }else{
                     (seasonsAsObject[k] as JSONObject).getInt("id")
                }
            }catch (e: Exception){
                -1
            }

            getSeasonInfoModel.name = try{
                if(objOfKey == null || !objOfKey.has("name")){
                     ""
                }else{
                     objOfKey.getString("name").toString()
                }
            }catch (e: Exception){
                ""
            }

            getSeasonInfoModel.overview = try {
                if(objOfKey == null || !objOfKey.has("overview")){
                     ""
                }else{
                     objOfKey.getString("overview").toString()
                }
            }catch (e: Exception){
                ""
            }

            getSeasonInfoModel.seasonNumber = try {
                if(objOfKey == null || !objOfKey.has("season_number") || objOfKey.getInt("season_number") == 0){
                    -1
                }else{
                     (seasonsAsObject[k] as JSONObject).getInt("season_number")
                }
            }catch (e: Exception){
                -1
            }

            getSeasonInfoModel.cover = try {
                if(objOfKey == null || !objOfKey.has("cover")){
                     ""
                }else{
                    episodeCover = objOfKey.getString("cover").toString()
                    episodeCover
                }
            }catch (e: Exception){
                ""
            }

            getSeasonInfoModel.coverBig = try{
                if(objOfKey == null || !objOfKey.has("cover_big")){
                     ""
                }else{
                    episodeCover = objOfKey.getString("cover_big").toString()
                    episodeCover
                }
            }catch (e: Exception){
                ""
            }
            seasonsDetailCallbacks1.add(getSeasonInfoModel)
        } catch (e: Exception) {
        }
    }

     /**
      * Appends one GetEpisdoeDetailsCallback per object in the array; seasonNums is the array's
      * length, not a season count. Every break ends this whole array: an element that is not an
      * object, or an "info" that is not an object, stops that episode and the rest of the array.
      * Image, series id, number, name and category come from the series_* snapshot taken by
      * launchSeries.
      */
     fun episodeSetFromJson(jsonArrayEpisode: JSONArray, seasonNums : Int){
        for (j in 0 until seasonNums) {
            try {
                val objOfJSONArray = try{
                    jsonArrayEpisode.getJSONObject(j)
                }catch (e: Exception){
                    break
                }

                val getEpisodeDetailsModel = GetEpisdoeDetailsCallback()

                getEpisodeDetailsModel.id = try{
                    if(objOfJSONArray.has("id")) objOfJSONArray.getString("id") else ""
                }catch (e: Exception){
                     ""
                }

                getEpisodeDetailsModel.seasonNumber = try{
                    // Episodes without "season" get -1 and are then matched against
                    // series_seasonNum like any other number.
                    if(objOfJSONArray.has("season")) objOfJSONArray.getInt("season") else -1
                }catch (e: Exception){
                   -1
                }

                getEpisodeDetailsModel.image = series_cover

                getEpisodeDetailsModel.title = try{
                    if(objOfJSONArray.has("title")) objOfJSONArray.getString("title") else ""
                }catch (e: Exception){
                     ""
                }

                getEpisodeDetailsModel.directSource = try{
                    if(objOfJSONArray.has("direct_source")) objOfJSONArray.getString("direct_source") else ""
                }catch (e: Exception){
                     ""
                }

                // OneStream dates are converted to a timestamp through Common; Xtream-style values
                // are kept as sent. Any other app type leaves added unassigned.
                try{
                    if(objOfJSONArray.has("added")){
                        if(currentAppType == AppConst.TYPE_ONESTREAM_API){
                            getEpisodeDetailsModel.added = Common.convertDateToTimeStamp(Common.convertOneStreamDateTimeStringToHumanReadableDate(objOfJSONArray.getString("added"))).toString()
                        }else if(currentAppType == AppConst.TYPE_API){
                            getEpisodeDetailsModel.added = objOfJSONArray.getString("added")
                        }
                    }else{
                        getEpisodeDetailsModel.added = ""
                    }
                }catch (e: Exception){
                    getEpisodeDetailsModel.added = ""
                }

                // mp4 is preferred over mkv. A "links" object with neither key leaves links
                // unassigned, and a missing one gives "".
                try{
                    if(objOfJSONArray.has("links")){
                        if((objOfJSONArray.getJSONObject("links").has("mp4"))){
                            getEpisodeDetailsModel.links = objOfJSONArray.getJSONObject("links").getString("mp4")
                        }else if((objOfJSONArray.getJSONObject("links").has("mkv"))){
                            getEpisodeDetailsModel.links = objOfJSONArray.getJSONObject("links").getString("mkv")
                        }

                    }else{
                        getEpisodeDetailsModel.links = ""
                    }
                }catch (e: Exception){
                    getEpisodeDetailsModel.links = ""
                }

                getEpisodeDetailsModel.customSid = try{
                    if(objOfJSONArray.has("custom_sid")) objOfJSONArray.getString("custom_sid") else ""
                }catch (e: Exception){
                    ""
                }

                getEpisodeDetailsModel.containerExtension = try{
                    if(objOfJSONArray.has("container_extension")) objOfJSONArray.getString("container_extension") else ""
                }catch (e: Exception){
                    ""
                }

                // A missing or zero episode number becomes -1.
                getEpisodeDetailsModel.episodeNumber = try{
                    if(objOfJSONArray.has("episode_num") && objOfJSONArray.getInt("episode_num")!=0){
                        objOfJSONArray.getInt("episode_num")
                    }else{
                        -1
                    }
                }catch (e: Exception){
                    -1
                }
                // categoryId is assigned before "info" is read, so it is set even when info is
                // missing.
                val infoObject : JSONObject? = try {

                    getEpisodeDetailsModel.categoryId = series_categoryID

                    if(objOfJSONArray.has("info")) objOfJSONArray.getJSONObject("info") else null
                } catch (e: Exception) {
                    break
                }

                getEpisodeDetailsModel.movieImage = try {
                    if(infoObject!=null && infoObject.has("movie_image")) infoObject.getString("movie_image") else ""
                } catch (e: Exception) {
                    ""
                }

                // A numeric rating is truncated to a whole number: 7.8 becomes "7". A string
                // rating is kept as sent.
                getEpisodeDetailsModel.rating = try {
                    if(infoObject!=null && infoObject.has("rating")){
                        // Movie rating can be received as 5 or 5.23 i.e Integer or Double so use number and convert to int and then
                        // convert to string
                        val ratingVal =  if (infoObject.get("rating") is Number) (infoObject["rating"] as Number).toInt().toString() else infoObject.get("rating").toString()
                        ratingVal
                    }else{
                        ""
                    }
                } catch (e: Exception) {
                    ""
                }

                getEpisodeDetailsModel.duration = try {
                    if(infoObject!=null && infoObject.has("duration")) infoObject.getString("duration") else ""
                } catch (e: Exception) {
                    ""
                }

                // A numeric duration_secs is truncated the same way: 2712.6 becomes "2712".
                getEpisodeDetailsModel.duration_sec = try {
                    if(infoObject!=null && infoObject.has("duration_secs")){
                        // The duration of episode is sometimes sent as number and sometimes as string, So this condition is required
                        val durationVal =  if (infoObject.get("duration_secs") is Number) (infoObject["duration_secs"] as Number).toInt().toString() else infoObject.get("duration_secs").toString()
                        durationVal
                    }else{
                        ""
                    }
                } catch (e: Exception) {
                    ""
                }

                getEpisodeDetailsModel.desc = try {
                    if(infoObject!=null && infoObject.has("plot")) infoObject.getString("plot") else ""
                } catch (e: Exception) {
                    ""
                }

                getEpisodeDetailsModel.seriesId = series_ID

                getEpisodeDetailsModel.mainSeriesImg = series_cover

                getEpisodeDetailsModel.series_num = series_num

                getEpisodeDetailsModel.series_name = series_title

                // Only episodes whose parsing completed reach the list.
                episdoeDetailsCallbacksList.add(getEpisodeDetailsModel)
            } catch (e: Exception) {
                break
            }
        }
    }

    /**
     * Focus listener for the popup buttons. A focused button scales to 1.15 over 300 ms and
     * returns to 1 on focus loss. The favourite and delete buttons also turn white on focus and go
     * back to the theme's text colour on focus loss. The icon and text views it recolours belong
     * to the most recently opened popup.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        private fun performScaleXAnimation(toValue: Float, view: View) {
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", toValue).
            apply { duration = 300 } // Duration in milliseconds
            scaleXAnimator.start()
        }

        private fun performScaleYAnimation(toValue: Float, view: View) {
            val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", toValue).
            apply { duration = 300 } // Duration in milliseconds
            scaleYAnimator.start()
        }
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                    // Watch buttons keep their colours, they are only scaled
                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white, null))
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(
                        context.resources,
                        R.color.white, null))
                }
                performScaleXAnimation(1.15F,view)
                performScaleYAnimation(1.15F,view)
            } else {
                val colorAccordingToTheme = Common.getColorAccordingToTheme(context,
                    R.attr.text_color)
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                    // Watch buttons keep their colours, they are only scaled
                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(colorAccordingToTheme)
                    tv_add_to_fav?.setTextColor(colorAccordingToTheme)
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(colorAccordingToTheme)
                    tv_view_details?.setTextColor(colorAccordingToTheme)
                }
                performScaleXAnimation(1F,view)
                performScaleYAnimation(1F,view)
            }
        }
    }

    /**
     * Day threshold for the rq check; at 0, any non-negative day count between install time and dt
     * meets it, e.g. 0 days or 10 days.
     */
    fun ux() : Int = 0


}
