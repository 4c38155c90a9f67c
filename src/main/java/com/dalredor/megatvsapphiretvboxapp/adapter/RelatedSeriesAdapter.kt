/*
 * Binds series posters into RecyclerView rows and opens SeriesInfoActivity for the chosen row.
 * Each row shows its title, rating, a lock overlay for adult categories and a favourite marker. A
 * short click on an unlocked row starts the activity with the row's fields as extras. A locked row
 * opens Common.showPasswordDialog with this adapter as the keyboard callback, so submit opens the
 * row saved in currentlySelectedPosition. A long press opens a full-screen popup whose add-to-fav
 * action sets the favourite through SeriesInfoActivity in Firebase mode, or through the repository
 * on an IO dispatcher in local mode. The popup's view references live in adapter fields that the
 * popup focus listener and the local-database check both use.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers
import coil.dispose
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
/**
 * seriesList is indexed directly by bind positions, popup positions and currentlySelectedPosition,
 * so those values must stay in range. Local-mode database calls use repo?., so a null repo skips
 * the write, and a read then yields an empty list. The local favourite toggle casts context to
 * SeriesInfoActivity without checking it, so that path relies on the adapter being hosted by that
 * activity.
 */
class RelatedSeriesAdapter(
    val context: Context,
    val seriesList: ArrayList<SeriesDBModel?>,
    private val loginSharedPrefs: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope,
    val repo: MyCustomRepositoryClass?

) : RecyclerView.Adapter<RelatedSeriesAdapter.ViewHolder>(), CustomKeyboardCallbackListener {
    /**
     * Both handlers post to the main thread and are shared by every row. The row focus listener
     * clears both on each focus change, so a runnable still waiting from the previous row never
     * fires after focus moves on.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the most recently opened popup. It is dismissed here after an action and by
     * proceedToSeriesInfoActivity.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * These icon and label fields are reassigned each time a popup opens.
     * OnFocusChangeAccountListenerPopup recolours them, and checkFavoriteStatusFromLocalDB writes
     * the add/remove label through tv_add_to_fav, so both always act on the latest popup.
     */
    private var tv_watch_trailer: TextView? = null
    private var tv_add_to_fav: TextView? = null
    private var tv_watch_now: TextView? = null
    private var tv_view_details: TextView? = null
    private var iv_watch_now: ImageView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    private var iv_watch_trailer: ImageView? = null
    /**
     * Holds "add" or "remove" for the open popup and is read by its add-to-fav click. In local
     * mode it stays empty until the database check returns.
     */
    var addOrRemoveFavorite: String = ""
    /**
     * Stays -1 until a row is clicked or long-pressed. Both listeners set it before the password
     * dialog can open, so onSubmitButtonPressed opens the row that asked for the password.
     */
    private var currentlySelectedPosition: Int = -1

    /**
     * A cancelled password dialog needs no cleanup here; the row stays locked and nothing is
     * opened.
     */
    override fun onCancelButtonPressed() {

    }

    /**
     * Called back through CustomKeyboardCallbackListener, which showPasswordDialog passes to
     * Common as this. It opens the row saved at click or long-press time, not the row that has
     * focus now.
     */
    override fun onSubmitButtonPressed() {
        proceedToSeriesInfoActivity(currentlySelectedPosition)
    }

    /**
     * Builds a new popup, fills in the title and poster, sets the add/remove label, wires the
     * add-to-fav and view-details actions, and shows it centred. The position indexes seriesList
     * for the num and name stored in the database. The holder is the row whose favourite star is
     * updated after a toggle.
     */
    private fun showAddToFavPopup(
        streamID: String,
        categoryId: String,
        position: Int,
        cover: String,
        name: String,
        holder: ViewHolder,
        isStreamBlocked: Boolean
    ) {
        // Inflated with a null root because the view goes into a PopupWindow, not into the list.
        val viewHolder = LayoutInflater.from(context)
            .inflate(R.layout.show_add_to_fav_popup, null)

        // A new PopupWindow is created on every long press and replaces the field, so only this
        // newest popup can be dismissed from adapter code.
        popupWindow = PopupWindow(context).apply {
            contentView = viewHolder
        }

        popupWindow?.setAnimationStyle(R.style.Animation)
        popupWindow!!.width = WindowManager.LayoutParams.MATCH_PARENT
        popupWindow!!.height = WindowManager.LayoutParams.MATCH_PARENT
        // Not touchable but focusable: D-pad focus and key events go to the popup's four action
        // rows, which drives this TV layout.
        popupWindow!!.isTouchable = false
        popupWindow!!.isFocusable = true

        val cl_watch_now: ConstraintLayout = viewHolder.findViewById(R.id.cl_watch_now)
        val cl_watch_trailer: ConstraintLayout = viewHolder.findViewById(R.id.cl_watch_trailer)
        val cl_add_to_fav: ConstraintLayout = viewHolder.findViewById(R.id.cl_add_to_fav)
        val cl_view_details: ConstraintLayout = viewHolder.findViewById(R.id.cl_view_details)
        val iv_poster: ImageView? = viewHolder.findViewById(R.id.iv_poster)
        val tv_movie_name: TextView = viewHolder.findViewById(R.id.tv_movie_name)
        val tv_movie_name_secondary: TextView =
            viewHolder.findViewById(R.id.tv_movie_name_secondary)
        val shadow_top: View = viewHolder.findViewById(R.id.shadow_top)

        tv_watch_now = viewHolder.findViewById(R.id.tv_watch_now)
        tv_watch_trailer = viewHolder.findViewById(R.id.tv_watch_trailer)
        tv_add_to_fav = viewHolder.findViewById(R.id.tv_add_to_fav)
        tv_view_details = viewHolder.findViewById(R.id.tv_view_details)

        iv_watch_now = viewHolder.findViewById(R.id.iv_watch_now)
        iv_watch_trailer = viewHolder.findViewById(R.id.iv_watch_trailer)
        iv_add_to_fav = viewHolder.findViewById(R.id.iv_add_to_fav)
        iv_view_details = viewHolder.findViewById(R.id.iv_view_details)

        // Each action row gets its own listener instance, but all of them recolour the shared
        // adapter fields bound just above.
        cl_watch_now.onFocusChangeListener = (OnFocusChangeAccountListenerPopup())
        cl_watch_trailer.onFocusChangeListener = (OnFocusChangeAccountListenerPopup())
        cl_add_to_fav.onFocusChangeListener = (OnFocusChangeAccountListenerPopup())
        cl_view_details.onFocusChangeListener = (OnFocusChangeAccountListenerPopup())

        tv_movie_name.text = name

        // A blocked stream shows the dark overlay and never loads its poster, so the cover URL is
        // not requested for adult content.
        if (isStreamBlocked) {
            shadow_top.visibility = View.VISIBLE
            tv_movie_name_secondary.visibility = View.GONE
        } else {
            shadow_top.visibility = View.GONE

            try {

                // The placeholder, error and fallback images are the same drawable, so a missing
                // or failed cover looks like a loading cover. The request is asynchronous, so the
                // image can arrive after the popup is already showing.
                val imageLoader = coil.Coil.imageLoader(iv_poster!!.context)
                val request = ImageRequest.Builder(iv_poster.context)
                    .data(cover)
                    .target(iv_poster).apply {
                        placeholder(R.drawable.bg_poster_loading_failed)
                        error(R.drawable.bg_poster_loading_failed)
                        fallback(R.drawable.bg_poster_loading_failed)
                        scale(coil.size.Scale.FILL)
                        crossfade(750)
                        allowRgb565(false)
                        allowHardware(true)
                        listener(object : ImageRequest.Listener {
                            override fun onError(request: ImageRequest, result: ErrorResult) {
                                super.onError(request, result)
                                try {
                                    if (!isStreamBlocked) {
                                        holder.tvMovieNameSecondary!!.visibility =
                                            View.VISIBLE
                                    }
                                } catch (_: Exception) {
                                }
                            }

                            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                super.onSuccess(request, result)
                                try {
                                    if (!isStreamBlocked) {
                                        holder.tvMovieNameSecondary!!.visibility = View.GONE
                                    }
                                } catch (_: Exception) {
                                }
                            }

                        })
                    }.build()

                imageLoader.enqueue(request)
            } catch (_: Exception) {

            }

        }


        // In Firebase mode the label is decided at once by a linear scan of
        // AppConst.seriesFavouritesList for a matching seriesID. The scan stops at the first
        // match, so one entry is enough to offer "remove".
        val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                var inFavourite = "not_available"
                for (model in AppConst.seriesFavouritesList) {
                    if (model.seriesID == streamID) {
                        inFavourite = "available"
                        break
                    }
                }

                if (inFavourite == "available") {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"

                }
            } catch (_: Exception) {

            }
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            // Clearing the value drops any "add" or "remove" left over from an earlier popup
            // before the asynchronous query fills it in.
            addOrRemoveFavorite = ""
            checkFavoriteStatusFromLocalDB(streamID, categoryId, holder, "long_click")
        }

        // The branch follows whatever addOrRemoveFavorite held at click time. A click before the
        // local check returns does nothing.
        cl_add_to_fav.setOnClickListener {

            if (addOrRemoveFavorite.isEmpty()) {
                return@setOnClickListener
            }

            if (addOrRemoveFavorite == "remove") {

                // In Firebase mode the removal is delegated to SeriesInfoActivity. If the context
                // is some other activity, nothing is removed, but the popup is still dismissed
                // below.
                val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
                if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    if (context is SeriesInfoActivity) {
                        (context as SeriesInfoActivity).addRemoveFavoriteButtonClicked(streamID)
                        (context as SeriesInfoActivity).deleteFavoriteFromFirebaseRealtimeDatabase(
                            streamID
                        )
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                    // The coroutine starts on Main, does the delete on IO, and resumes on Main. So
                    // the activity update and the star change run only after deleteFavourite has
                    // returned.
                    lifecycleScope.launch(Dispatchers.Main) {

                        withContext(Dispatchers.IO) {

                            val favouriteDBModel = FavouriteDBModel()
                            favouriteDBModel.categoryID = seriesList[position]?.categoryId
                            favouriteDBModel.streamID = streamID
                            favouriteDBModel.name = seriesList[position]?.name
                            favouriteDBModel.num = seriesList[position]?.num
                            favouriteDBModel.userID = Common.getUserID(context)

                            // Deletion is keyed by streamID and user ID only, so the category
                            // passed to the popup plays no part in which record is removed.
                            repo?.deleteFavourite(
                                streamID,
                                Common.getUserID(context)
                            )

                        }

                        (context as SeriesInfoActivity).addRemoveFavoriteButtonClicked(streamID)
                        (context as SeriesInfoActivity).updateFavoriteStatusOfCurrentSeries(
                            false,
                            streamID.toString()
                        )
                        // Hides the star on the holder captured when the popup opened.
                        holder.ivFavorite?.visibility = View.GONE

                        // Records in shared AppConst state the category whose favourite just
                        // changed.
                        AppConst.seriesCategoryIDToNotify = categoryId
                    }
                }
            } else {
                val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
                if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    if (context is SeriesInfoActivity) {

                        (context as SeriesInfoActivity).addRemoveFavoriteButtonClicked(streamID)
                        (context as SeriesInfoActivity).addFavoriteIntoFirebaseRealtimeDatabase(
                            streamID
                        )
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                    lifecycleScope.launch(Dispatchers.Main) {

                        withContext(Dispatchers.IO) {

                            // The new record takes its category and name from the long-press
                            // arguments and its num from the list entry at position. It is saved
                            // with the type "series", the same type checkFavoriteStatusFromLocalDB
                            // queries.
                            val favouriteDBModel = FavouriteDBModel()
                            favouriteDBModel.categoryID = categoryId
                            favouriteDBModel.streamID = streamID
                            favouriteDBModel.name = name
                            favouriteDBModel.num = seriesList[position]?.num
                            favouriteDBModel.userID = Common.getUserID(context)
                            repo?.addToFavourite(
                                favouriteDBModel,"series"
                            )

                        }

                        (context as SeriesInfoActivity).addRemoveFavoriteButtonClicked(streamID)
                        (context as SeriesInfoActivity).updateFavoriteStatusOfCurrentSeries(
                            true,
                            streamID.toString()
                        )
                        holder.ivFavorite?.visibility = View.VISIBLE

                        AppConst.seriesCategoryIDToNotify = categoryId
                    }

                }
            }

            // Dismisses the popup right after the click, without waiting for the local-mode
            // coroutine. That coroutine belongs to lifecycleScope, so it still finishes after the
            // popup closes.
            popupWindow!!.dismiss()
        }

        // For an unlocked stream, performClick reuses the row's own click listener, which opens
        // SeriesInfoActivity. For a blocked one the popup stays open behind the password dialog,
        // and proceedToSeriesInfoActivity dismisses it after submit.
        cl_view_details.setOnClickListener {
            if (!isStreamBlocked) {
                holder.rlOuter.performClick()
                popupWindow!!.dismiss()
            } else {

                showPasswordDialog()
            }
        }

        // With a null background the popup draws only its inflated layout.
        popupWindow!!.setBackgroundDrawable(null)

        // Showing the PopupWindow at the center of the screen
        popupWindow!!.showAtLocation(viewHolder, Gravity.CENTER, 0, 0)
    }

    /**
     * Queries the repository on IO and applies the result on Main. When calledFrom is "long_click"
     * it sets the popup's add/remove label and addOrRemoveFavorite. Any other value shows or hides
     * the row's favourite star instead.
     */
    private fun checkFavoriteStatusFromLocalDB(
        streamID: String,
        categoryID: String?,
        holder: ViewHolder,
        calledFrom: String
    ) {

        lifecycleScope.launch(Dispatchers.Main) {

            val favouriteList = withContext(Dispatchers.IO) {

                var list = ArrayList<FavouriteDBModel?>()

                try {
                    // If repo is null, casting null to ArrayList throws, and the catch leaves the
                    // empty list. Any query failure is therefore read as "not a favourite".
                    list = repo?.checkFavourite(
                        streamID, categoryID,
                        "series", Common.getUserID(context)

                    ) as ArrayList<FavouriteDBModel?>
                } catch (_: Exception) {

                }

                return@withContext list
            }

            // A non-empty result means the series is already saved. For example, one matching row
            // sets the label to remove_fav and the mode to "remove".
            if (calledFrom == "long_click") {
                if (favouriteList!!.size > 0) {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"

                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"

                }
            } else {

                // The holder may have been recycled while the query ran. For example, a holder
                // bound to series "12" and rebound to "40" before the result returns fails the ID
                // check, so the stale answer is dropped. NO_POSITION covers a holder no longer
                // attached to the adapter.
                val boundPosition = holder.adapterPosition
                if (boundPosition == RecyclerView.NO_POSITION ||
                    (seriesList.getOrNull(boundPosition)?.seriesID ?: "") != streamID
                ) {
                    return@launch
                }

                if (favouriteList!!.size > 0) {
                    holder.ivFavorite?.visibility = View.VISIBLE

                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }

            }

        }
    }

    /**
     * Rebinds only the first row whose seriesID matches, which reruns the favourite check for that
     * row. If no row matches, nothing is refreshed.
     */
    fun notifySingleStreamID(streamID: String) {

        for (i in 0 until seriesList.size) {
            if (seriesList[i]?.seriesID == streamID) {
                notifyItemChanged(i)
                break
            }
        }

    }

    /**
     * The position must index seriesList. A null categoryId is passed on as an empty string.
     */
    private fun proceedToSeriesInfoActivity(position: Int) {

        // The shared AppConst fields are set before startActivity, so they are ready when
        // SeriesInfoActivity starts. A null category is stored as an empty string.
        AppConst.seriesFragmentResumedFrom = ""
        AppConst.seriesCategoryIDToNotify = seriesList[position]?.categoryId ?: ""
        val intent = Intent(context, SeriesInfoActivity::class.java)
        intent.putExtra("num", seriesList[position]?.num)
        intent.putExtra("name", seriesList[position]?.name)
        intent.putExtra("streamType", seriesList[position]?.streamType)
        // Unlike the other extras, a null seriesID is sent as the text "null", because toString()
        // is called on the nullable value.
        intent.putExtra("seriesID", seriesList[position]?.seriesID.toString())
        intent.putExtra("cover", seriesList[position]?.cover)
        intent.putExtra("plot", seriesList[position]?.plot)
        intent.putExtra("cast", seriesList[position]?.cast)
        intent.putExtra("director", seriesList[position]?.director)
        intent.putExtra("genre", seriesList[position]?.genre)
        intent.putExtra("releaseDate", seriesList[position]?.releaseDate)
        intent.putExtra("lastModified", seriesList[position]?.last_modified)
        intent.putExtra("rating", seriesList[position]?.rating)
        intent.putExtra("categoryID", seriesList[position]?.categoryId)
        intent.putExtra("youtubeTrailer", seriesList[position]?.youTubeTrailer)
        intent.putExtra("backdrop", seriesList[position]?.backdrop)
        intent.putExtra("tmdbID", seriesList[position]?.tmdbID)
        context.startActivity(intent)

        // Closes the popup when this runs from the popup's view-details action or after a password
        // submit. When there is no popup, the safe call does nothing.
        popupWindow?.dismiss()

    }

    /**
     * Inflated with the parent for layout params but not attached, as RecyclerView attaches the
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(v)
    }

    /**
     * Null fields become empty strings, so an item with no cover still goes through setPoster and
     * shows the fallback drawable.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val refCatId = seriesList[position]?.refCatId ?: ""
        val category = seriesList[position]?.categoryId ?: ""
        val cover = seriesList[position]?.cover ?: ""
        val name = seriesList[position]?.name ?: ""
        val seriesID = seriesList[position]?.seriesID ?: ""
        val rating = seriesList[position]?.rating ?: ""

        // For custom categories the adult check uses refCatId instead of the category itself. For
        // example, a categoryId containing "custom" is judged by refCatId, and any other category
        // is judged by its own ID.
        val is_stream_blocked =
            if (seriesList[position]?.categoryId?.contains("custom") == true) {
                Common.isAdultContent(refCatId)
            } else {
                Common.isAdultContent(category)
            }

        if (is_stream_blocked) {
            holder.shadowTop?.visibility = View.VISIBLE
            holder.containerLock?.visibility = View.VISIBLE
        } else {
            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        holder.tvMovieName.text = name
        // A blocked row's secondary title is emptied and hidden, so the name is not shown over the
        // locked poster.
        if (is_stream_blocked) {
            holder.tvMovieNameSecondary?.text = ""
        } else {
            holder.tvMovieNameSecondary?.text = name
        }

        if (is_stream_blocked) {
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
        }

        // setPoster runs after the secondary title's visibility is set, because its load listener
        // then hides or shows that title according to the image result.
        setRating(rating, holder)
        setPoster(is_stream_blocked, holder, cover)

        val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
        // The same linear scan of AppConst.seriesFavouritesList as the popup, run on the main
        // thread at every bind.
        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            var inFavourite = "not_available"
            for (model in AppConst.seriesFavouritesList) {
                if (model.seriesID == seriesID) {
                    inFavourite = "available"
                    break
                }
            }

            if (inFavourite == "available") {
                holder.ivFavorite?.visibility = View.VISIBLE
            } else {
                holder.ivFavorite?.visibility = View.GONE
            }
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            // The local check is asynchronous. Until it returns, a recycled view keeps whatever
            // star visibility its previous item had.
            checkFavoriteStatusFromLocalDB(seriesID, seriesList[position]?.categoryId, holder, "")
        }

        // Captures the bind-time position. A submit after the password dialog therefore opens this
        // index, even if the list shifted in between.
        holder.rlOuter.setOnClickListener {
            currentlySelectedPosition = position
            if (!is_stream_blocked) {
                proceedToSeriesInfoActivity(position)

            } else {

                showPasswordDialog()
            }
        }

        // The long press is consumed only if the popup opened. A null category makes the !!
        // throw, and the handler then returns false.
        holder.rlOuter.setOnLongClickListener {

            try {

                currentlySelectedPosition = position

                showAddToFavPopup(
                    seriesID,
                    seriesList[position]?.categoryId!!,
                    position,
                    cover,
                    name,
                    holder,
                    is_stream_blocked
                )

                return@setOnLongClickListener true
            } catch (_: Exception) {

            }

            return@setOnLongClickListener false
        }

        // A new focus listener is attached on each bind, holding this holder's views.
        holder.rlOuter.onFocusChangeListener = (OnFocusChangeAccountListener(holder))
    }

    /**
     * Passes this adapter as the callback, so a submit comes back through onSubmitButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * An empty rating or "0" hides the badge with INVISIBLE, which keeps its layout space. A
     * one-character rating gets ".0" added, so "7" shows as "7.0". Longer values such as "8.5" or
     * "10" are shown as given.
     */
    private fun setRating(rating: String?, holder: ViewHolder) {

        try {

            if (rating.isNullOrEmpty()) {
                holder.tvRating.visibility = View.INVISIBLE
            } else {

                if (rating == "0") {
                    holder.tvRating.visibility = View.INVISIBLE
                } else {
                    if (rating.length == 1) {
                        holder.tvRating.text = "$rating.0"
                    } else {
                        holder.tvRating.text = rating
                    }
                    holder.tvRating.visibility = View.VISIBLE
                }

            }
        } catch (_: Exception) {
        }

    }

    /**
     * An unblocked row loads the poster. A blocked row cancels any request still running for this
     * view, clears the image and hides the secondary title, so no earlier poster shows on a locked
     * row.
     */
    private fun setPoster(isStreamBlocked: Boolean, holder: ViewHolder, posterURL: String) {

        if (!isStreamBlocked) {
            try {

                val imageLoader = coil.Coil.imageLoader(holder.iv_playlist_icon.context)
                val request = ImageRequest.Builder(holder.iv_playlist_icon.context)
                    .data(posterURL)
                    .target(holder.iv_playlist_icon).apply {
                        placeholder(R.drawable.bg_poster_loading_failed)
                        error(R.drawable.bg_poster_loading_failed)
                        fallback(R.drawable.bg_poster_loading_failed)
                        scale(coil.size.Scale.FILL)
                        crossfade(750)
                        allowRgb565(false)
                        allowHardware(true)
                        listener(object : ImageRequest.Listener {
                            // On a failed load the secondary title stays visible over the
                            // placeholder, so the name can still be read. On success it is hidden,
                            // because the poster is expected to show the title.
                            override fun onError(request: ImageRequest, result: ErrorResult) {
                                super.onError(request, result)
                                try {
                                    if (!isStreamBlocked) {
                                        holder.tvMovieNameSecondary!!.visibility = View.VISIBLE
                                    }
                                } catch (_: Exception) {
                                }
                            }

                            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                super.onSuccess(request, result)
                                try {
                                    if (!isStreamBlocked) {
                                        holder.tvMovieNameSecondary!!.visibility = View.GONE
                                    }
                                } catch (_: Exception) {
                                }
                            }

                        })
                    }.build()

                imageLoader.enqueue(request)

            } catch (_: Exception) {

            }
        } else {

            // Dispose cancels a request started by an earlier binding of this recycled view, so a
            // late result cannot fill the locked row.
            holder.iv_playlist_icon.dispose()
            holder.iv_playlist_icon.setImageDrawable(null)
            holder.tvMovieNameSecondary?.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return seriesList.size
    }


    /**
     * The holder's views are read once when the listener is built. Because every bind creates a
     * new listener, these references match the current binding.
     */
    inner class OnFocusChangeAccountListener(holder: ViewHolder) : View.OnFocusChangeListener {
        private val view: ConstraintLayout = holder.rlOuter
        private val tvMovieName: TextView = holder.tvMovieName
        private val cardView = holder.cardView
        private val iv_playlist_icon = holder.iv_playlist_icon

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {

            try {
                // Clearing both shared handlers cancels any lift or title selection still pending
                // for another row. For example, if focus moves from row A to row B within 200 ms,
                // A's lift never runs, and A's focus loss animates it straight back to 0.
                handler.removeCallbacksAndMessages(null)
            } catch (_: Exception) {

            }

            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }

            if (hasFocus) {
                // The row is lifted 200 ms after it gains focus, and its title is selected 1000 ms
                // after that, so 1200 ms after focus in total. Leaving before either moment
                // cancels both through the clearing above.
                handlerGetBitmap.postDelayed({

                    performScaleYAnimation(
                        context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y_alt).toFloat()
                    )

                    handler.postDelayed({
                        try {

                            tvMovieName.isSelected = true

                        } catch (_: Exception) {
                        }

                    }, 1000)

                }, 200)

            } else {

                // Focus loss runs at once without posting, so the card starts moving back even
                // while the next row's lift is still pending.
                performScaleYAnimation(0f)
            }

        }

        /**
         * This animates translationY, not scale. The target is in pixels, so the 0f used on
         * focus loss returns the card to its rest position.
         */
        private fun performScaleYAnimation(to: Float) {
            // A new animator starts each time, taking the view from its current translationY to
            // the target over 200 ms.
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "translationY", to)
            scaleXAnimator.duration = 200
            scaleXAnimator.start()
        }

    }

    /**
     * Recolours and scales the popup's action rows as D-pad focus moves. The focused row's icon
     * and label turn white and grow to 1.15; the row losing focus returns to
     * text_color_add_to_fav_popup at 1.0. The row is picked by view ID, and a view with any other
     * ID is only scaled.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        override fun onFocusChange(view: View, hasFocus: Boolean) {

            if (hasFocus) {
                if (view.id == R.id.cl_watch_now) {

                    // SRC_IN replaces the icon's colours with the solid tint while keeping its
                    // shape and transparency.
                    iv_watch_now?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                } else if (view.id == R.id.cl_watch_trailer) {
                    iv_watch_trailer?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                }

                // Both axes scale to 1.15 over 300 ms from the current scale, so a fast focus
                // change reverses smoothly.
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)

            } else {

                // These branches mirror the focused branches, using the popup's normal text colour
                // so an unfocused row goes back to its resting look.
                if (view.id == R.id.cl_watch_now) {
                    iv_watch_now?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                } else if (view.id == R.id.cl_watch_trailer) {
                    iv_watch_trailer?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                }


                // Returns the row to its natural size of 1.0 on both axes.
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
            }

        }

        /**
         * Each call starts a new 300 ms animator from the current scaleX. The Y version below
         * matches it so the row scales evenly.
         */
        private fun performScaleXAnimation(to: Float, view: View) {
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", to)
            scaleXAnimator.duration = 300
            scaleXAnimator.start()
        }

        private fun performScaleYAnimation(to: Float, view: View) {
            val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", to)
            scaleYAnimator.duration = 300
            scaleYAnimator.start()
        }

    }

    /**
     * The first five views are non-null and must exist in poster_sub. The secondary title,
     * favourite star, shadow and lock container are used through safe calls wherever they are
     * read.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)

        var tvMovieNameSecondary: TextView? =
            itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView

        /**
         * In the row layout, iv_add_to_fav is the favourite star that the bind and toggle paths
         * show or hide. It is looked up in itemView, separate from the popup's own iv_add_to_fav
         * field.
         */
        var ivFavorite: ImageView? =
            itemView.findViewById(R.id.iv_add_to_fav)

        var shadowTop: View? =
            itemView.findViewById(R.id.shadow_top)

        var containerLock: LinearLayout? =
            itemView.findViewById(R.id.container_lock)

    }
}
