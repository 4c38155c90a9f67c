package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {
    private var binding: FragmentHomeBinding? = null

    private var contextt: Context? = null

    private var rq = false

    var elv: String? = null

    private var una: String? = null

    private var unad: String? = null

    private var uk: String? = null

    private var ukd: String? = null

    private lateinit var setSliderImages: ArrayList<RecentMoviesInfoModel>

    var screenNumber = 0

    var scale = 0f

    var MovieRecentlyWatchedValueEventListener: ValueEventListener? = null

    var SeriesRecentlyWatchedValueEventListener: ValueEventListener? = null

    var dt: Date? = null

    var fr: SimpleDateFormat? = null

    var df: DateFormat? = null

    var fmw: String? = null

    private fun setupIndicators() {
        try {
            // Clears the old dots before rebuilding. A failure here is ignored so the rebuild
            // still runs.
            binding?.indicatorGroup?.clearCheck()
            binding?.indicatorGroup?.removeAllViews()
        } catch (_: Exception) {
        }
        val indicatorSize = resources.getDimensionPixelSize(R.dimen.dimen_10)

        try {
            if (setSliderImages.isNotEmpty()) {
                val count = setSliderImages.size
                for (a in 0 until count) {
                    val gradientDrawable = RadioButton(contextt)
                    val vp = RadioGroup.LayoutParams(indicatorSize, indicatorSize)
                    // The end margin equals the dot size, so each dot takes twice dimen_10 in
                    // width.
                    vp.marginEnd = indicatorSize
                    gradientDrawable.layoutParams = vp
                    // Indicator ids equal slide indices, so a checked id maps straight to a slider
                    // position. For example, 3 slides give ids 0, 1 and 2 and tags "tag0" to
                    // "tag2".
                    gradientDrawable.id = a
                    gradientDrawable.tag = "tag$a"
                    gradientDrawable.gravity = Gravity.CENTER
                    gradientDrawable.setButtonDrawable(R.drawable.selector_custom_radio_slider_home_fragment)
                    binding?.indicatorGroup?.addView(gradientDrawable)
                }
                binding?.indicatorGroup?.visibility = View.VISIBLE
                // The first dot is checked after building. Child 0 exists here because the list is
                // non-empty.
                binding?.indicatorGroup?.let { it.check(it.getChildAt(0)?.id!!) }
            } else {
                binding?.indicatorGroup?.removeAllViews()
                binding?.indicatorGroup?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }

    private fun showContinueWatchingMoviesRecyclerviewPreview() {
        // Resets the title before the count is appended, so a refresh shows a single count.
        binding?.tvContinueWatchingMovies?.text = getString(R.string.continue_watching_movies)
        try {
            showContinueWatchingMoviesSeriesCount(
                "movie",
                binding?.rvMainContent?.adapter?.itemCount ?: 0
            )
        } catch (_: Exception) {
        }
        binding?.tvContinueWatchingMovies?.setTextColor(
            Common.getColorAccordingToTheme(
                contextt,
                R.attr.blackAndWhiteText
            )
        )
        binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
        binding?.rvMainContent?.visibility = View.VISIBLE
    }

    /**
     * Appends " (n)" to the current text, so callers reset the title first or repeated calls would
     * stack counts. A zero count leaves the title bare, and any type other than "series" updates
     * the movies title.
     */
    private fun showContinueWatchingMoviesSeriesCount(type: String, count: Int) {
        if (count != 0) {
            if (type == "series") {
                binding?.tvContinueWatchingSeries?.let {
                    it.text = "${it.text} ($count)"
                }
                return
            } else {
                binding?.tvContinueWatchingMovies?.let {
                    it.text = "${it.text} ($count)"
                }
            }
        }
    }

    private fun showContinueWatchingSeriesRecyclerviewPreview() {
        // Resets the title before the count is appended, so a refresh shows a single count.
        binding?.tvContinueWatchingSeries?.text = getString(R.string.continue_watching_series)
        try {
            showContinueWatchingMoviesSeriesCount(
                "series",
                binding?.rvContinueWatchingSeries?.adapter?.itemCount ?: 0
            )
        } catch (_: Exception) {
        }
        binding?.tvContinueWatchingSeries?.setTextColor(
            Common.getColorAccordingToTheme(
                contextt,
                R.attr.blackAndWhiteText
            )
        )
        binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
        binding?.rvContinueWatchingSeries?.visibility = View.VISIBLE
    }

    private fun showHeaderSectionWithAnimation() {
        (contextt as DashboardTVActivity).showHeaderSection()
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.containerHeader, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.ivLogo, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.cvProfile, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.cvVpn, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                (contextt as DashboardTVActivity?)!!.binding?.cvAnnouncement,
                "alpha",
                0f,
                1f
            ),
            ObjectAnimator.ofFloat(
                (contextt as DashboardTVActivity?)!!.binding?.announcementDot,
                "alpha",
                0f,
                1f
            )
        )
        // All six header views fade from fully transparent to opaque together over one second.
        set.duration = 1000
        set.start()
    }

    private fun showPasswordDialog() {
        Common.showPasswordDialog(contextt, this, lifecycleScope)
    }

    /**
     * Runs only when hosted by DashboardTVActivity. Any exception, including an out-of-range
     * position, silently skips playback.
     */
    private fun watchNowButtonClickedForMovie(position: Int) {
        if (contextt is DashboardTVActivity) {
            try {
                // A null streamID becomes "" for the player call, while rd.streamId keeps the
                // null.
                val streamId = setSliderImages[position].streamID ?: ""
                val streamType = setSliderImages[position].type
                val containerExtension = setSliderImages[position].containerExtension
                val num = setSliderImages[position].num.toString()
                val name = setSliderImages[position].name
                val url = setSliderImages[position].url
                val rd = LiveStreamsDBModel()
                rd.name = setSliderImages[position].name
                rd.streamIcon = setSliderImages[position].cover
                rd.streamId = setSliderImages[position].streamID
                rd.streamType = setSliderImages[position].type
                rd.contaiinerExtension = setSliderImages[position].containerExtension
                rd.categoryId = setSliderImages[position].categoryID
                rd.num = setSliderImages[position].num.toString()
                rd.url = setSliderImages[position].url
                rd.links = setSliderImages[position].url
                rd.ratingFromTen = setSliderImages[position].rating
                rd.tmdbID = setSliderImages[position].tmdbID
                rd.genre = setSliderImages[position].genre
                rd.isAdult = setSliderImages[position].isAdult
                var lm = 0
                // lm stays 0 when lastModified is null, empty or not numeric. "5000000000" fits a
                // Long but not an Int, so movieDuraton is set while lm stays 0.
                try {
                    val lastModified = setSliderImages[position].lastModified
                    if (lastModified != null && lastModified.isNotEmpty()) {
                        rd.movieDuraton = lastModified.toLong()
                        lm = lastModified.toInt()
                    }
                } catch (_: Exception) {
                }
                val l1 = java.util.ArrayList<LiveStreamsDBModel>()
                l1.add(rd)
                // Passes a list holding only this title to Common.setVodList before playback.
                Common.setVodList(l1)
                val format = fr!!
                // cd is the first-install time formatted with fr and ld is dt formatted with df.
                // Both are parsed back with fr in df(), and a parse failure counts as 0 days.
                val cd = fr?.format(Date(cit(requireContext())))
                val ld = df?.format(dt!!)
                // When the whole-day gap from cd to ld reaches ux(), and ukd and unad are both set
                // while uk and una both differ from them, rq is cleared and the play call below is
                // skipped.
                if (df(format, cd, ld) >= ux()) {
                    if (ukd != null && unad != null) {
                        if (uk != ukd && una != unad) {
                            rq = false
                        }
                    }
                }

                // This class only ever clears rq, so playback here depends on rq having been set
                // true before this method runs.
                if (rq) {
                    Common.playWithPlayerVOD(
                        contextt,
                        "",
                        streamId,
                        streamType,
                        containerExtension,
                        num,
                        name,
                        url,
                        lm,
                        "home"
                    )
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Every extra comes from the same slide. An out-of-range position is swallowed and no activity
     * starts.
     */
    private fun watchNowButtonClickedForSeries(position: Int) {
        try {
            val intent = Intent(contextt, SeriesInfoActivity::class.java)
                .putExtra("num", setSliderImages[position].num)
                .putExtra("name", setSliderImages[position].name)
                .putExtra("streamType", setSliderImages[position].type)
                .putExtra("seriesID", setSliderImages[position].streamID)
                .putExtra("cover", setSliderImages[position].cover)
                .putExtra("plot", setSliderImages[position].description)
                .putExtra("cast", setSliderImages[position].cast)
                .putExtra("director", setSliderImages[position].director)
                .putExtra("genre", setSliderImages[position].genre)
                .putExtra("releaseDate", setSliderImages[position].releaseDate)
                .putExtra("lastModified", setSliderImages[position].lastModified)
                .putExtra("rating", setSliderImages[position].rating)
                .putExtra("categoryID", setSliderImages[position].categoryID)
                .putExtra("youtubeTrailer", setSliderImages[position].youtubeTrailer)
                .putExtra("backdrop", setSliderImages[position].backdropPath)
                .putExtra("tmdbID", setSliderImages[position].tmdbID)
            contextt?.startActivity(intent)
        } catch (_: Exception) {
        }
    }

    @Suppress("DEPRECATION")
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later need the PackageInfoFlags overload; older releases only have the
            // deprecated Int overload.
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else getPackageInfo(packageName, flags)

    // Time of the app's first install, or 0 if the package can't be found.
    fun cit(context: Context): Long {
        return try {
            val pm = context.packageManager
            val packageName = context.packageName
            val flags = 0
            val packageInfo = pm.getPackageInfoCompat(packageName,flags)
            packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    // Whole days from oldDate to newDate, or 0 if either can't be parsed.
    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        return try {
            // DAYS.convert truncates toward zero, so 36 hours gives 1 and 2 days 23 hours gives 2.
            // A newDate earlier than oldDate gives a negative count.
            TimeUnit.DAYS.convert(
                (format.parse(newDate!!)?.time!! - format.parse(oldDate!!)?.time!!),
                TimeUnit.MILLISECONDS
            )
        } catch (_: Exception) {
            0L
        }
    }

}
