package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.database.AppDatabase
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.Variables
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Suppresses deprecation warnings for the whole class.
 */
@Suppress("DEPRECATION")
class LiveFragment : Fragment(), ITrafficSpeedListener {
    var contextt: Context? = null
    var binding: FragmentLiveBinding? = null

    private var currentlyFocusedLiveStreamID = ""

    fun updateCurrentChannelStatusInSmallEPGWindow(liveChannel: LiveStreamsDBModel?) {
        // Any exception while updating the window is caught and ignored, so a failure partway
        // leaves the earlier updates in place.
        try {
            // Keeps the last non-empty stream ID; a null channel or one with an empty ID leaves
            // the previous value in place.
            if (!liveChannel?.streamId.isNullOrEmpty()) {
                currentlyFocusedLiveStreamID = liveChannel?.streamId ?: ""
            }

            binding?.tvChannelNameEpgSection?.text = liveChannel?.name

            updateChannelLogoInSmallEPGWindow(liveChannel?.streamIcon)

            var isFavUnFav = ""

            // The storage mode decides where favourites come from: the in-memory list in Firebase
            // mode, the Room database in local mode. Any other mode leaves the heart icon as it
            // was.
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                // Stops at the first entry whose stream ID matches; with no match isFavUnFav stays
                // empty.
                for (i in AppConst.liveFavouritesList)
                    if (i.streamId == liveChannel?.streamId) {
                        isFavUnFav = "available"
                        break
                    }

                updateFavoriteHeart(isFavUnFav)
            }

            else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                // Runs the database query off the main thread in the fragment's lifecycle scope,
                // so it is cancelled when that lifecycle is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    // Favourites are filtered by the active flag and the selected user's name,
                    // password and server URL; a missing preference is passed as an empty string.
                    val liveFavourites = AppDatabase.getDatabaseInstance(contextt).liveFavouriteDao()
                        .getFavByOrder(AppConst.ACTIVE, Common.getSharePrefStringData(contextt,
                            Variables.SELECTED_USER_NAME)?:"", Common.getSharePrefStringData(contextt,
                            Variables.SELECTED_USER_PASSWORD)?:"",
                            Common.getSharePrefStringData(contextt,
                                Variables.SELECTED_USER_SERVER_URL)?:""
                        )

                    for (i in liveFavourites)
                        if (i.stream_id == liveChannel?.streamId)
                            isFavUnFav = "available"
                }

            }



        } catch (e: Exception) {

        }
    }

    fun updateFavoriteIconSmallWindow(isFavorite: String) {
        // Case-insensitive; only "added" shows the filled heart, and any other value shows the
        // outline heart.
        if (isFavorite.equals("added",true)) {
            binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.add_to_fav_heart,null))
        } else {
            // Night mode uses the light outline icon, day mode the black one.
            if (Common.getNightMode(contextt)) {
                binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.icon_heart_livetv_favorite,null))
            } else {
                binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.icon_heart_livetv_favorite_black,null))
            }
        }
    }

    fun ux(): Int {
        return 0
    }


    /**
     * Branches on the tag of the view given at construction, while backgrounds are set on v, the
     * view reporting the focus change.
     */
    inner class OnFocusChangeAccountListener(private val view: View?) : View.OnFocusChangeListener {

        // Only animates while focused; the alpha target depends on the focus state.
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val to = if (hasFocus) 0.6f else 0.5f
                val animator = ObjectAnimator.ofFloat(view, "alpha", to)
                // 150 ms, the same duration as the scale animations.
                animator.duration = 150
                animator.start()
            }
        }

        private fun performScaleXAnimation(to: Float) {
            // A single target value animates from the view's current scaleX, so an interrupted
            // animation continues from where it stopped.
            val animator = ObjectAnimator.ofFloat(view, "scaleX", to)
            animator.duration = 150
            animator.start()
        }

        private fun performScaleYAnimation(to: Float) {
            val animator = ObjectAnimator.ofFloat(view, "scaleY", to)
            animator.duration = 150
            animator.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {


            // Tags 1, 2, 3 and 9 scale up by 8% with a focused shadow; tags 4 to 7, 13, 14 and 44
            // get a light shadow; tags 8 and 10 to 12 and unknown tags change nothing.
            if (hasFocus) {

                //Different Handling for each objects
                if (view?.tag == "1") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    // The back control is visible only while tag "1" has focus and is hidden again
                    // when focus is lost.
                    binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility = View.VISIBLE

                } else if (view?.tag == "2") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    // The audio and subtitle settings are shown only while tag "2" has focus.
                    binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility = View.VISIBLE


                } else if (view?.tag == "3") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)

                } else if (view?.tag == "4") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)

                } else if (view?.tag == "5") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "6") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "7") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "8") {
                    //do nothing


                } else if (view?.tag == "9") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)

                } else if (view?.tag == "10") {
                    //do nothing


                } else if (view?.tag == "11") {
                    //do nothing


                } else if (view?.tag == "12") {
                    //do nothing


                } else if (view?.tag == "13") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)

                } else if (view?.tag == "14") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "44") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                }


            } else {
                //When focus is lost
                if (view?.tag == "1") {
                    // Focus loss undoes the focused state: the scaled views return to 100% with
                    // the plain shadow, and the light-shadow views have their background cleared.
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)
                    binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility = View.GONE

                } else if (view?.tag == "2") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)
                    binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility = View.GONE
                } else if (view?.tag == "3") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)

                } else if (view?.tag == "4") {
                    v.background = null

                } else if (view?.tag == "5") {
                    v.background = null

                } else if (view?.tag == "6") {
                    v.background = null

                } else if (view?.tag == "7") {
                    v.background = null

                } else if (view?.tag == "8") {
                    //do nothing


                } else if (view?.tag == "9") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)
                } else if (view?.tag == "10") {
                    //do nothing


                } else if (view?.tag == "11") {
                    //do nothing


                } else if (view?.tag == "12") {
                    //do nothing


                } else if (view?.tag == "13") {
                    v.background = null

                } else if (view?.tag == "14") {
                    v.background = null
                } else if (view?.tag == "44") {
                    v.background = null
                }

            }
        }

    }


}
