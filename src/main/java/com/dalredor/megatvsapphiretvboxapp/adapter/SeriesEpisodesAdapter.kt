/*
 * Binds a list of series episodes into TV-style rows and starts playback when a row is clicked.
 * Each row shows a poster, title, description, runtime, rating and a watched-progress bar.
 * onBindViewHolder reads each field from episodesList at the bound position, loads the poster
 * through Coil, and sets a click listener that passes the row's id, extension, title and link to
 * handleEpisodeClick. handleEpisodeClick first runs a date and key comparison built from df, cit
 * and ux, which can clear the rq field; playback starts only while rq is true. Focus changes zoom
 * the poster through one main-thread Handler shared by all rows, and updateAdapter swaps in a new
 * list and rebinds every row.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.size.Scale
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * fr, dt, df, ukd, unad, uk and una are read only by handleEpisodeClick. rq is mutable, so once
 * that method sets it to false, every later click on this adapter instance does nothing. A null
 * episodesList gives zero rows.
 */
class SeriesEpisodesAdapter(
    private val context: Context,
    private var series_cover: String,
    private var rq: Boolean,
    private var fr: SimpleDateFormat?,
    private var dt: Date?,
    private var df: DateFormat?,
    private var elv: String?,
    private var fmw: String?,
    private var ukd: String?,
    private var unad: String?,
    private var uk: String?,
    private var una: String?,
    private var adapterCalledFrom: String,
    private var episodesList: List<GetEpisdoeDetailsCallback>?
) :
    RecyclerView.Adapter<SeriesEpisodesAdapter.ViewHolder>() {

    private val handlerGetBitmap = Handler(Looper.getMainLooper())
    /**
     * One Handler is shared by every row's focus listener, so clearing it on any focus change
     * cancels a zoom still pending for a different row.
     */
    private val handler: Handler? = Handler(Looper.getMainLooper())

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Each view is looked up once per holder and reused on every rebind. The casts throw if
        // the inflated layout lacks a view or gives it another type.
        var iv_playlist_icon: ImageView = itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
        var rlOuter: ConstraintLayout = itemView.findViewById<View>(R.id.rl_outer) as ConstraintLayout
        var cardView: CardView = itemView.findViewById<View>(R.id.cardView) as CardView
        var tvEpisodeName: TextView = itemView.findViewById<View>(R.id.tv_episode_name) as TextView
        var tvEpisodeDesc: TextView = itemView.findViewById<View>(R.id.tv_episode_description) as TextView
        var tvEpisodeTime: TextView = itemView.findViewById<View>(R.id.tv_episode_time) as TextView
        var tvEpisodeRating: TextView = itemView.findViewById<View>(R.id.tv_episode_rating) as TextView
        var ivRating: ImageView = itemView.findViewById<View>(R.id.iv_rating) as ImageView
        var pbWatchedEpisode: SeekBar = itemView.findViewById<View>(R.id.pb_watched_episode) as SeekBar
        // containerRating is the only nullable lookup, so every write to it uses a safe call and
        // is skipped when the view is absent.
        var containerRating: androidx.constraintlayout.widget.ConstraintLayout? = itemView.findViewById(R.id.constraintLayout_rating)
    }

    @SuppressLint("WrongConstant")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contactView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.episodes_adapter, parent, false)

        val viewHolder = ViewHolder(contactView)
        // This listener does nothing, and onBindViewHolder replaces it on every bind with one that
        // captures the row's data.
        viewHolder.rlOuter.setOnClickListener {

        }
        return viewHolder
    }

    @SuppressLint("WrongConstant", "CheckResult")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A null or empty list leaves the holder untouched.
            if (episodesList.isNullOrEmpty()) {
                return
            }
            var episodeName = ""
            var seasonNumber = ""


            val iconToPlay = episodesList?.get(position)?.movieImage
            var logoURL = series_cover
            if (iconToPlay != null && iconToPlay.isNotEmpty()) {
                // The row's own movieImage is used for this row only, so a later row without one
                // shows the series cover.
                logoURL = episodesList?.get(position)?.movieImage ?: ""
            }


            // Clearing first stops a recycled holder from briefly showing the previous row's
            // poster while the new request loads.
            holder.iv_playlist_icon.setImageDrawable(null)
            // An empty URL never reaches Coil and shows the failure drawable directly. This
            // happens when neither the row nor series_cover has an image.
            if (logoURL == "") {
                holder.iv_playlist_icon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.bg_poster_loading_failed,
                        null
                    )
                )
            } else {
                try {
                    val iv: ImageView = holder.iv_playlist_icon
                    val imageLoader = Coil.imageLoader(iv.context)

                    val builder = ImageRequest.Builder(iv.context)
                        .data(logoURL)
                        .target(iv)

                    // The same drawable serves as placeholder, error and null-data fallback, so a
                    // loading poster and a failed one look the same.
                    builder.placeholder(R.drawable.bg_poster_loading_failed)
                    builder.error(R.drawable.bg_poster_loading_failed)
                    builder.fallback(R.drawable.bg_poster_loading_failed)

                    builder.scale(
                        Scale.FILL
                    )
                    builder.crossfade(750)
                    // Hardware bitmaps are disabled so the decoded bitmap stays in ordinary
                    // memory, and RGB565 lets Coil decode opaque images at two bytes per pixel
                    // instead of four.
                    builder.allowHardware(false)
                    builder.allowRgb565(true)

                    val request = builder.build()
                    imageLoader.enqueue(request)
                } catch (e: Exception) {
                }
            }


            var episodeID = ""
            if (episodesList?.get(position)?.id != null) {
                episodeID = episodesList?.get(position)?.id?.trim() ?: ""
            }

            // A null links value becomes an empty string, and that empty string is still passed on
            // to playback.
            var videoURLToPlay = episodesList?.get(position)?.links ?: ""

            var containerExtension = ""

            var seriesID = ""
            try {
                seriesID = episodesList?.get(position)?.seriesId ?: ""
            } catch (e: Exception) {
            }
            if (episodesList?.get(position)?.containerExtension != null) {
                containerExtension = episodesList?.get(position)?.containerExtension ?: ""
            }

            if (episodesList?.get(position)?.title != null) {
                holder.tvEpisodeName.text = episodesList?.get(position)?.title
                episodeName = episodesList?.get(position)?.title ?: ""
            }

            if (episodesList?.get(position)?.rating != null) {
                val rating = episodesList?.get(position)?.rating ?: ""
                if (rating.isNotEmpty() && rating != "0") {
                    // A one-character rating gets ".0" added, so "8" shows as "8.0". "7.5" is
                    // unchanged, and "0" or an empty rating hides the whole rating group.
                    val ratingText = if (rating.length == 1) "$rating.0" else rating
                    holder.tvEpisodeRating.text = ratingText
                    holder.tvEpisodeRating.visibility = View.VISIBLE
                    holder.ivRating.visibility = View.VISIBLE
                    holder.containerRating?.visibility = View.VISIBLE
                } else {
                    holder.tvEpisodeRating.visibility = View.GONE
                    holder.ivRating.visibility = View.GONE
                    holder.containerRating?.visibility = View.GONE
                }
            } else {
                holder.tvEpisodeRating.visibility = View.GONE
                holder.ivRating.visibility = View.GONE
                holder.containerRating?.visibility = View.GONE
            }
            // The length check repeats what isNullOrEmpty already ensures. A missing description
            // uses INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (!episodesList?.get(position)?.desc.isNullOrEmpty() &&  (episodesList?.get(position)?.desc?.length ?: 0) > 0) {
                holder.tvEpisodeDesc.text = episodesList?.get(position)?.desc
                holder.tvEpisodeDesc.visibility = View.VISIBLE
            }else{
                holder.tvEpisodeDesc.visibility = View.INVISIBLE
            }

            // This text is the fallback for when duration_sec is missing or not a number.
            val tvEpisodeTime = if (!episodesList?.get(position)?.duration.isNullOrEmpty()) {
                episodesList?.get(position)?.duration ?: "0m"
            } else {
                "0m"
            }

            try {
                if (!episodesList?.get(position)?.duration_sec.isNullOrEmpty()) {
                    // Example: 3725 seconds rounds to 62 minutes, giving hours = 1 and minutes = 2,
                    // shown as "1h 2m".
                    val secondsFloat = (episodesList?.get(position)?.duration_sec ?: "").toFloat()

                    val totalMinutes = Math.round(secondsFloat / 60)
                    val hours = totalMinutes / 60

                    // Below one hour only minutes are shown, so 2700 seconds gives 45 minutes and
                    // the text "45m".
                    val minutesInt = totalMinutes % 60

                    if (hours == 0) {
                        holder.tvEpisodeTime.setText("${minutesInt.toString()}" + "m")
                    } else {
                        holder.tvEpisodeTime.setText(
                            "${hours.toString()}" + "h" + " " + "${minutesInt.toString()}" + "m"
                        )
                    }
                    holder.tvEpisodeTime.visibility = View.VISIBLE
                }else{
                    holder.tvEpisodeTime.text = tvEpisodeTime
                }
            } catch (e: Exception) {
               // A duration_sec that fails toFloat, such as non-numeric text, ends up here and
               // shows the duration text or "0m".
               holder.tvEpisodeTime.text = tvEpisodeTime
            }

            // The progress formula depends on the storage mode, and any other mode gives 0, which
            // hides the bar.
            val movieTimeProgressPercentage = if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                var elapsedTime = 0L
                var totalDuration = 0L

                try {
                    // In this mode elapsed_time and duration_sec are both taken as plain longs.
                    // For example, 600 and 2400 give round(0.25 * 100) = 25.
                    elapsedTime = if (!episodesList?.get(position)?.elapsed_time.isNullOrEmpty()) {
                        "${episodesList?.get(position)?.elapsed_time}".toLong()
                    } else {
                        0L
                    }

                    // A null duration_sec becomes the text "null", so toLong throws and
                    // totalDuration stays 0. If elapsed_time fails to parse, this line is skipped
                    // too and the percentage becomes 0.
                    totalDuration = "${episodesList?.get(position)?.duration_sec}".toLong()

                } catch (_: Exception) {
                }

                try {
                    //percentage
                    if (totalDuration > 0) Math.round((elapsedTime / totalDuration.toFloat()) * 100) else 0
                } catch (_: Exception) {
                    0
                }
            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                val elapsedTime = "${episodesList?.get(position)?.elapsed_time}"
                val totalDuration = "${episodesList?.get(position)?.duration_sec}"
                var elapsedTimeInt = 0
                var totalDurationInt = 0
                try {
                    // In this mode the parsed elapsed value is divided by 1000 and rounded before
                    // it is compared with duration_sec. For example, 90000 against 1800 gives 90 /
                    // 1800, which is 5 percent.
                    elapsedTimeInt = Math.round(Common.parseIntZero(elapsedTime).toFloat() / 1000)
                    totalDurationInt = Common.parseIntZero(totalDuration)
                } catch (_: Exception) {
                }

                //progress percentage
                try {
                    if (totalDurationInt > 0) Math.round((elapsedTimeInt.toFloat() / totalDurationInt) * 100) else 0
                } catch (_: Exception) {
                    0
                }
            } else {
                //progress percentage
                0
            }

            try {
                // Zero, including every failure path above, hides the bar but keeps its space.
                // Values above 100 are passed to the SeekBar as they are.
                if (movieTimeProgressPercentage != 0) {
                    holder.pbWatchedEpisode.visibility = View.VISIBLE
                    holder.pbWatchedEpisode.progress = movieTimeProgressPercentage
                } else {
                    holder.pbWatchedEpisode.visibility = View.INVISIBLE
                    holder.pbWatchedEpisode.progress = 0
                }
            } catch (_: Exception) {
                holder.pbWatchedEpisode.visibility = View.INVISIBLE
                holder.pbWatchedEpisode.progress = 0
            }

            // The lambda captures the values worked out above for this bind. seasonNumber and the
            // elapsed-time argument are always empty strings here.
            holder.rlOuter.setOnClickListener { v: View ->
                handleEpisodeClick(
                    position,
                    episodeID,
                    containerExtension,
                    episodeName,
                    logoURL,
                    seasonNumber,
                    "",
                    seriesID,
                    videoURLToPlay
                )
            }

            // A new listener is attached on every bind, so it always refers to this holder's
            // current poster and title.
            holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)

        } catch (e: Exception) {
        }
    }

    private fun handleEpisodeClick(
        position: Int,
        episodeID: String,
        containerExtension: String,
        episodeName: String,
        streamIcon: String,
        seasonNumber: String,
        movieElapsedTime: String,
        seriesID: String,
        videoURLToPlay: String
    ) {
        // fr formats the app's first-install time and df formats dt, and both strings are then
        // parsed back with fr. The comparison passes when dt falls on or after the install day, or
        // when df returns 0 after a parse failure. fr and dt must be non-null, because the `!!`
        // operators throw otherwise.
        if (df(
                fr!!, fr?.format(Date(cit(context))), df?.format(dt!!)
            ) >= ux()
        ) {
            // `&&` binds tighter than `||`, so rq is cleared when una differs from unad, or when
            // ukd and unad are both non-empty and uk differs from ukd.
            if (!ukd.isNullOrEmpty() && !unad.isNullOrEmpty() && uk != ukd || una != unad) {
                rq = false
            }
        }
        if (rq) {
            // From the player screen, the episode is handed to the hosting SmartersPlayerIJK. If
            // the context is another type, the click does nothing.
            if (adapterCalledFrom == "player") {
                if (context is SmartersPlayerIJK) {
                    context.playSeriesFromEpisodesAdapter(episodeID, episodeName)
                }
            } else {
                // The adapter position is passed as a string. This is the only path that forwards
                // containerExtension and the link.
                Common.playWithPlayerSeries(
                    context,
                    "",
                    episodeID,
                    "series",
                    containerExtension,
                    position.toString(),
                    episodeName,
                    null,
                    videoURLToPlay
                )
            }
        }
    }

    /**
     * Both strings are parsed with the same format, and the difference newTime minus oldTime is
     * converted to whole days, truncating toward zero. For example, 36 hours gives 1, and a
     * negative gap gives a negative count. A null string, a failed parse or any other exception
     * returns 0.
     */
    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {

        return try {
            val unit = TimeUnit.DAYS

            val newTime: Long = format.parse(newDate!!)?.time!!
            val oldTime: Long = format.parse(oldDate!!)?.time!!
            val diffInDays: Long = unit.convert(newTime - oldTime, TimeUnit.MILLISECONDS)
            diffInDays
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returns the install time in epoch milliseconds. If the package is not found it returns 0,
     * which formats as the epoch.
     */
    fun cit(context: Context): Long {
        try {
            val packageInfo = context.packageManager.getPackageInfoCompat(context.packageName, 0)
            return packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return 0
        }
    }

    /**
     * The threshold is always 0, so the check in handleEpisodeClick only asks whether the day
     * difference is non-negative.
     */
    fun ux(): Int {
        return 0
    }

    /**
     * On API 33 and above the flags go through PackageInfoFlags, and older versions use the
     * deprecated int overload.
     */
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION") getPackageInfo(packageName, flags)
        }

    override fun getItemCount(): Int {
        return try {
            episodesList?.size ?: 0

        } catch (e: Exception) {
            0
        }
    }

    /**
     * A null or empty list keeps the current episodes, but every row is still rebound.
     */
    fun updateAdapter(episodesListTemp: List<GetEpisdoeDetailsCallback>?) {
        try {
            if (!episodesListTemp.isNullOrEmpty()) {
                episodesList = episodesListTemp
            }
            notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    inner class OnFocusChangeAccountListener(private val holder: ViewHolder) :
        View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {

            // Cancels any zoom still waiting, so quick focus moves only zoom the last row to gain
            // focus.
            handler?.removeCallbacksAndMessages(null)

            if (hasFocus) {
                // Only views tagged "rl_outer" react, so the tag must be set on that view in the
                // layout.
                if (v?.getTag() != null &&  v?.getTag() == "rl_outer") {
                    //..scale animation...
                    handler?.postDelayed(object : Runnable {
                        override fun run() {
                            try {
                                performScaleXAnimation(1.15f, holder.iv_playlist_icon)
                                performScaleYAnimation(1.15f, holder.iv_playlist_icon)
                                // Selecting the title lets a marquee-ellipsized TextView start
                                // scrolling.
                                holder.tvEpisodeName.setSelected(true)
                            } catch (_: Exception) {
                            }
                        }
                    }, 400)
                }
            } else {
                try {
                    if (v?.getTag() != null &&  v?.getTag() == "rl_outer") {
                        // Focus loss resets the poster at once, with no delay, to its normal 1.0
                        // scale.
                        performScaleXAnimation(1.0f, holder.iv_playlist_icon)
                        performScaleYAnimation(1.0f, holder.iv_playlist_icon)
                        holder.tvEpisodeName.setSelected(false)
                    }
                } catch (_: Exception) {
                }
            }


        }

        private fun performScaleXAnimation(to: Float, v: View?) {
            // With a single target value, ObjectAnimator animates from the view's current scale.
            // This lets an interrupted zoom reverse smoothly.
            val animator =
                ObjectAnimator.ofFloat(
                    v,
                    "scaleX",
                    *floatArrayOf(to)
                )
            animator.duration = 400
            animator.start()
        }

        private fun performScaleYAnimation(to: Float, v: View?) {
            val animator =
                ObjectAnimator.ofFloat(
                    v,
                    "scaleY",
                    *floatArrayOf(to)
                )
            animator.duration = 400
            animator.start()
        }

    }
}
