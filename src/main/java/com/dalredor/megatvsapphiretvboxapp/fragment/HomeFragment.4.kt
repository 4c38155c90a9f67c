package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.activity.YouTubePlayerActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import java.util.ArrayList

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {


    var contextt: Context? = null
    private lateinit var setSliderImages: ArrayList<RecentMoviesInfoModel>
    private val posterAutoScrollTime = 0
    var selectedIndex = 0
    var binding: FragmentHomeBinding? = null
    private var runnable: Runnable? = null
    private var screenNumber: Int = 0
    private lateinit var handler: Handler
    private lateinit var youtubeTrailer: String
    private var slide_left: Animation? = null
    private var selectedPosition: Int = -1
    private lateinit var selectedStreamType: String


    /**
     * Fills the slider panel from setSliderImages[position]. The list must already be assigned and
     * position must be a valid index, or this throws before any view changes.
     */
    fun setSliderInfo(position: Int) {
        binding?.sliderMovieTitle?.text = setSliderImages[position].name
        binding?.sliderMovieTitle?.visibility = View.VISIBLE

        if (setSliderImages[position].description.isNullOrEmpty()) {
            // Blank lines instead of empty text, so the description area keeps the height of
            // several lines when there is no description.
            binding?.sliderMovieDescription?.text = " \n \n \n"
        } else {
            binding?.sliderMovieDescription?.text = setSliderImages[position].description
        }
        binding?.sliderMovieDescription?.visibility = View.VISIBLE
        binding?.sliderContainerRatingDuration?.visibility = View.VISIBLE
        binding?.sliderContainerGenreDirector?.visibility = View.VISIBLE

        if (setSliderImages[position].rating != null && !setSliderImages[position].rating.equals("")) {
            // A rating of "0" is treated as no rating and hides the whole rating container.
            if (setSliderImages[position].rating == "0") {
                binding?.containerSliderTvRating?.visibility = View.GONE
            } else {
                // A one-character rating gets a decimal, e.g. "7" shows as "7.0", while "7.5" is
                // shown unchanged.
                if (setSliderImages[position].rating != null && setSliderImages[position].rating!!.length == 1) {
                    binding?.sliderTvRating?.text = setSliderImages[position].rating + ".0"
                } else {
                    binding?.sliderTvRating?.text = setSliderImages[position].rating
                }

                binding?.containerSliderTvRating?.visibility = View.VISIBLE
            }
        } else {
            binding?.containerSliderTvRating?.visibility = View.GONE
        }

        // Only "movies" shows a duration and "series" a season count, e.g. 3 shows as "3 Seasons".
        // Any other type leaves sliderTvDuration as the previous slide set it.
        if (setSliderImages[position].type != null && setSliderImages[position].type.equals("movies")) {
            if (setSliderImages[position].duration != null && !setSliderImages[position].duration.equals(
                    ""
                )
            ) {
                binding?.sliderTvDuration?.text = setSliderImages[position].duration
                binding?.sliderTvDuration?.visibility = View.VISIBLE
            } else {
                binding?.sliderTvDuration?.visibility = View.GONE
            }
        } else if (setSliderImages[position].type != null && setSliderImages[position].type.equals(
                "series"
            )
        ) {
            if (setSliderImages[position].seasons != 0) {
                binding?.sliderTvDuration?.text =
                    setSliderImages[position].seasons.toString() + " Seasons"
                binding?.sliderTvDuration?.visibility = View.VISIBLE
            } else {
                binding?.sliderTvDuration?.visibility = View.GONE
            }
        }

        if (setSliderImages[position].releaseDate != null && !setSliderImages[position].releaseDate.equals(
                ""
            )
        ) {
            binding?.sliderTvReleaseDate?.text = setSliderImages[position].releaseDate
            binding?.sliderTvReleaseDate?.visibility = View.VISIBLE
        } else {
            binding?.sliderTvReleaseDate?.visibility = View.GONE
        }

        if (setSliderImages[position].genre != null && !setSliderImages[position].genre.equals(
                ""
            )
        ) {
            binding?.sliderTvGenre?.text = setSliderImages[position].genre
            binding?.sliderTvGenre?.visibility = View.VISIBLE
            binding?.sliderTvGenreTitle?.visibility = View.VISIBLE
        } else {
            binding?.sliderTvGenre?.visibility = View.GONE
            binding?.sliderTvGenreTitle?.visibility = View.GONE
        }

        if (setSliderImages[position].director != null && !setSliderImages[position].director.equals("")) {
            binding?.sliderTvDirector?.text = setSliderImages[position].director
            binding?.sliderTvDirector?.visibility = View.VISIBLE
            binding?.sliderTvDirectorTitle?.visibility = View.VISIBLE
        } else {
            // Director and audio quality use INVISIBLE, which keeps their space in the layout,
            // unlike the GONE used for genre and video quality.
            binding?.sliderTvDirector?.visibility = View.INVISIBLE
            binding?.sliderTvDirectorTitle?.visibility = View.INVISIBLE
        }

        if (setSliderImages[position].videoQualityName != null && !setSliderImages[position].videoQualityName.equals(
                ""
            )
        ) {
            binding?.tvVideoQualityName?.text = setSliderImages[position].videoQualityName
            binding?.tvVideoQualityName?.visibility = View.VISIBLE
        } else {
            binding?.tvVideoQualityName?.visibility = View.GONE
        }

        if (setSliderImages[position].audioQualityName != null && !setSliderImages[position].audioQualityName.equals(
                ""
            )
        ) {
            binding?.tvAudioQualityName?.text = setSliderImages[position].audioQualityName
            binding?.tvAudioQualityName?.visibility = View.VISIBLE
        } else {
            binding?.tvAudioQualityName?.visibility = View.INVISIBLE
        }

        binding?.sliderMovieTitle?.startAnimation(slide_left)
        binding?.sliderMovieDescription?.startAnimation(slide_left)
        binding?.sliderContainerRatingDuration?.startAnimation(slide_left)
        binding?.sliderContainerGenreDirector?.startAnimation(slide_left)
        binding?.button?.startAnimation(slide_left)
        if (!setSliderImages[position].youtubeTrailer.isNullOrEmpty()) {
            // youtubeTrailer is only assigned here. When a slide has no trailer it keeps the last
            // value, but the button is hidden.
            youtubeTrailer = setSliderImages[position].youtubeTrailer!!
            binding?.buttonTrailer?.visibility = View.VISIBLE
            binding?.buttonTrailer?.startAnimation(slide_left)
        } else {
            binding?.buttonTrailer?.visibility = View.INVISIBLE
        }
        // On screen 1 the watch button takes focus after each slide change.
        if (screenNumber == 1) {
            binding?.button?.requestFocus()
        }
        // Re-queues the slide runnable, if one is set, after posterAutoScrollTime, which is 0, so
        // it runs on the handler's next turn.
        runnable?.let { handler.postDelayed(it, posterAutoScrollTime.toLong()) }

    }

    private fun setupClickListener() {
        // Reads youtubeTrailer, which is set only once a slide with a trailer has been shown.
        binding?.buttonTrailer?.setOnClickListener {
            startActivity(
                Intent(contextt, YouTubePlayerActivity::class.java).putExtra(
                    AppConst.YOUTUBE_TRAILER, youtubeTrailer
                )
            )
        }
        binding?.button?.setOnClickListener {
            try {
                // selectedIndex is one past the shown slide, so every lookup uses selectedIndex -
                // 1. At 0 the index is -1, and the empty catch ends the click with no action.
                if (setSliderImages.isNotEmpty() && setSliderImages[selectedIndex - 1] != null) {
                    // "movies", "movie" and "vod" all take the movie path. Any other type,
                    // including null, is played as a series.
                    if (setSliderImages[selectedIndex - 1].type == "movies" ||
                        setSliderImages[selectedIndex - 1].type == "movie" ||
                        setSliderImages[selectedIndex - 1].type == "vod"
                    ) {
                        // For adult items, position and stream type are stored for after the
                        // password dialog, and the return skips direct playback.
                        if (checkAdultStatus(setSliderImages[selectedIndex - 1])) {
                            selectedPosition = selectedIndex - 1
                            selectedStreamType = "movie"
                            showPasswordDialog()
                            return@setOnClickListener
                        }
                        watchNowButtonClickedForMovie(selectedIndex - 1)
                    } else {
                        if (checkAdultStatus(setSliderImages[selectedIndex - 1])) {
                            selectedPosition = selectedIndex - 1
                            selectedStreamType = "series"
                            showPasswordDialog()
                            return@setOnClickListener
                        }
                        watchNowButtonClickedForSeries(selectedIndex - 1)
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    private fun setupFocusChangeListeners() {
        this.binding?.button?.onFocusChangeListener = OnFocusChangeAccountListenerMain()
        this.binding?.buttonTrailer?.onFocusChangeListener = OnFocusChangeAccountListenerMain()
    }

}
