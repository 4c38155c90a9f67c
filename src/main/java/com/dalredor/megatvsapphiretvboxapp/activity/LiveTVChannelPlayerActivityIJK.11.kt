package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null

    private var context: Context? = null


    private var currentAPPType: String? = null


    private var fullScreen = false


    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var showNetworkConnectionSpeedInPlayerScreen = ""

    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null


    // Firebase
    private var firebaseDBReference: DatabaseReference? = null
    private var rootNode: String = ""


    private var fade_out: Animation? = null


    private var episodesBoxSlideDown: Animation? = null

    private var trans_right_out: Animation? = null


    /**
     * Each back press closes one layer, in order: episodes box, then settings box, then the
     * fullscreen controls. Only the fullscreen branch can finish the activity. When not fullscreen
     * and neither box is open, nothing happens. Any exception is swallowed, so a back press never
     * crashes the player.
     */
    fun onBackPress() {
        try {
            stopHeaderFooterRunnable()
            if (binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(
                    episodesBoxSlideDown
                )
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.GONE
            } else if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.startAnimation(
                    trans_right_out
                )
                binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility = View.GONE
            } else if (fullScreen) {
                if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                    binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(
                        fade_out
                    )
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.startAnimation(
                        fade_out
                    )
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.startAnimation(
                        fade_out
                    )
                    if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llVolume?.startAnimation(
                        fade_out
                    )
                    binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility =
                        View.GONE
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility =
                        View.GONE
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility =
                        View.GONE
                    if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility =
                        View.GONE
                    // Even after the controls are hidden, a visible click-to-play overlay means
                    // this press also closes the screen.
                    if (binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility == View.VISIBLE) {
                        finish()
                    }
                } else {
                    finish()
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveTvchannelPlayerIjkBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        context = this


        // If Firebase setup throws, the error is ignored and rootNode stays an empty string.
        try {
            firebaseDBReference = FirebaseDatabase.getInstance().reference
            rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: java.lang.Exception) {
        }

        // The order matters: M3U is checked before OneStream, and any other value falls back to
        // API.
        currentAPPType = if (Common.getCurrentAPPType(this)
                .contains(AppConst.TYPE_M3U)
        ) AppConst.TYPE_M3U else if (Common.getCurrentAPPType(this)
                .contains(AppConst.TYPE_ONESTREAM_API)
        ) AppConst.TYPE_ONESTREAM_API else AppConst.TYPE_API


        setupRelatedChannelsRecyclerviewPlayerForOneTime()



        initializeVariables()
        handleBackPress()
        rotatePlayerIconsForRTL()


        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = ""
        binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility = View.GONE
        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility = View.GONE

        // The !! requires loginPreferencesSharedPref to be non-null by this point. If no value is
        // stored, the default from AppConst is used.
        showNetworkConnectionSpeedInPlayerScreen =
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_NETWORK_SPEED,
                AppConst.defaultNetworkSpeed
            )!!

        // The preference is stored as text, so only the exact string "true" enables the speed
        // display. The measurer exists only in that case.
        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            trafficSpeedMeasure = TrafficSpeedMeasure(TrafficSpeedMeasure.TrafficType.ALL)
            trafficSpeedMeasure!!.startMeasuring()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        try {
            // Uses the same "true" check as onCreate, so stopMeasuring is only attempted on a
            // measurer that was started.
            if (showNetworkConnectionSpeedInPlayerScreen == "true") trafficSpeedMeasure?.stopMeasuring()
        } catch (e: java.lang.Exception) {
        }
        // Kept in its own try so a failure while stopping measurement cannot skip release().
        try {
            release()
        } catch (e: java.lang.Exception) {
        }
    }

}
