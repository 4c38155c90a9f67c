package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.net.Uri
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout2Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout3Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout4Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout5Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout6Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayoutDefaultBinding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog

/**
 * Hosts up to four IJK players side by side. Each of the six layouts has its own binding field,
 * and screenChoice decides which binding's views a box is wired to.
 */
class MultiScreenIJKActivity : BaseActivity() {

    private var bindingScreen1: MultiscreenLayoutDefaultBinding? = null
    private var bindingScreen2: MultiscreenLayout2Binding? = null
    private var bindingScreen3: MultiscreenLayout3Binding? = null
    private var bindingScreen4: MultiscreenLayout4Binding? = null
    private var bindingScreen5: MultiscreenLayout5Binding? = null
    private var bindingScreen6: MultiscreenLayout6Binding? = null

    /**
     * These are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException. handleChannelClick assigns mFilePath1 to mFilePath4
     * for the box it fills.
     */
    private lateinit var mFilePath1: String
    private lateinit var mFilePath2: String
    private lateinit var mFilePath3: String
    private lateinit var mFilePath4: String
    /**
     * This must be set before handleChannelClick runs for any app type other than M3U and
     * OneStream, because that branch reads it to build the stream URL.
     */
    private lateinit var mFilePathGlobal: String

    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null

    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var llAddChannel3: LinearLayout? = null
    private var llAddChannel4: LinearLayout? = null

    /**
     * Takes values 1 to 4 for the box that receives the next channel. Any other value, including
     * the starting 0, makes handleChannelClick close the dialogs and do nothing else.
     */
    private var currentlyActiveBox: Int = 0
    /**
     * Holds "screen1" to "screen6". It is compared as an exact string, so any other value matches
     * no layout branch.
     */
    private var screenChoice: String = "screen1"

    private var customDialogLiveChannels: CustomDialogLiveChannels? = null
    private var customDialogLiveCategories: CustomDialogLiveCategories? = null

    private var channelNum1: String? = null
    private var channelNum2: String? = null
    private var channelNum3: String? = null
    private var channelNum4: String? = null

    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null
    private var appVideoLoading4: ProgressBar? = null
    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatus3: LinearLayout? = null
    private var appVideoStatus4: LinearLayout? = null
    private var appVideoStatusText1: TextView? = null
    private var appVideoStatusText2: TextView? = null
    private var appVideoStatusText3: TextView? = null
    private var appVideoStatusText4: TextView? = null

    private var currentAPPType: String? = null
    internal var context: Context? = null
    private var allowedFormat: String? = null
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null

    // Closes any open channel or category dialog and starts the chosen channel
    // in the currently active multiscreen box.
    fun handleChannelClick(streamID: String?, channelNum: String?, liveChannelDirectLink: String?) {

        SmartersLog.e("multiscreen logs", "handleChannelClick() called ")

        // Each dismiss is wrapped separately and its exceptions are swallowed. A dialog that fails
        // to close therefore never stops the channel from being started.
        try {
            if (customDialogLiveChannels != null) {
                if (customDialogLiveChannels != null && customDialogLiveChannels!!.isShowing) {
                    customDialogLiveChannels?.dismiss()
                }
            }
        } catch (exp: Exception) {
        }

        try {
            if (customDialogLiveCategories != null) {
                if (customDialogLiveCategories != null && customDialogLiveCategories!!.isShowing) {
                    customDialogLiveCategories?.dismiss()
                }
            }
        } catch (exp: Exception) {
        }

        // The URL stays empty when context is null or the app type is M3U. That empty string is
        // still stored in the active box's path below.
        var newStreamURL = ""

        if (context != null) {

            // Every app type except M3U and OneStream builds the URL from the shared base path.
            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U && !(Common.getCurrentAPPType(
                    context!!
                ) == AppConst.TYPE_ONESTREAM_API)
            ) {
                // Plain string concatenation. For example, base "abc/", streamID "42" and
                // allowedFormat ".ts" give "abc/42.ts". A null streamID or allowedFormat is
                // appended as the text "null".
                newStreamURL =
                    Uri.parse(mFilePathGlobal + streamID + allowedFormat).toString()
                SmartersLog.e("multiscreen logs", "url using: $newStreamURL")
            } else if (Common.getCurrentAPPType(context!!) == AppConst.TYPE_ONESTREAM_API) {
                // OneStream plays the link it is given as is. A null link becomes an empty URL.
                newStreamURL = liveChannelDirectLink ?: ""
            }
        }


        // Fixes the URL once, so every branch below stores and plays the same value.
        val newStreamURL_temp = newStreamURL

        SmartersLog.e("multiscreen logs", "currentlyActiveBox: $newStreamURL_temp")
        // A branch acts only when that box's player exists. If the player is null, the path, the
        // channel number and the focus state are all left unchanged.
        if (currentlyActiveBox == 1) {
            // The path and channel number are recorded before playback starts. Both are set even
            // if the layout check below matches nothing.
            if (videoView1 != null) {
                mFilePath1 = newStreamURL_temp
                channelNum1 = channelNum
                // Makes the box focusable once it has a channel assigned.
                appVideoBox1?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order is logo, player, add-channel view, loading spinner,
                    // episode name, status box, status text, then EPG progress, current program,
                    // its time, next program and its time. If the chosen binding is null, the safe
                    // calls pass null for every view taken from it.
                    playFirstTime(
                        bindingScreen1?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen1?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen1?.screen1?.progressBar1,
                        bindingScreen1?.screen1?.tvCurrentProgram1,
                        bindingScreen1?.screen1?.tvCurrentTime1,
                        bindingScreen1?.screen1?.tvNextProgram1,
                        bindingScreen1?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen2") {
                    // Same call as the screen1 branch, with views taken from the layout 2 binding
                    // instead.
                    playFirstTime(
                        bindingScreen2?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen2?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen2?.screen1?.progressBar1,
                        bindingScreen2?.screen1?.tvCurrentProgram1,
                        bindingScreen2?.screen1?.tvCurrentTime1,
                        bindingScreen2?.screen1?.tvNextProgram1,
                        bindingScreen2?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen3") {
                    // Same call, with views taken from the layout 3 binding.
                    playFirstTime(
                        bindingScreen3?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen3?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen3?.screen1?.progressBar1,
                        bindingScreen3?.screen1?.tvCurrentProgram1,
                        bindingScreen3?.screen1?.tvCurrentTime1,
                        bindingScreen3?.screen1?.tvNextProgram1,
                        bindingScreen3?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen4") {
                    // Same call, with views taken from the layout 4 binding.
                    playFirstTime(
                        bindingScreen4?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen4?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen4?.screen1?.progressBar1,
                        bindingScreen4?.screen1?.tvCurrentProgram1,
                        bindingScreen4?.screen1?.tvCurrentTime1,
                        bindingScreen4?.screen1?.tvNextProgram1,
                        bindingScreen4?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen5") {
                    // Same call, with views taken from the layout 5 binding.
                    playFirstTime(
                        bindingScreen5?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen5?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen5?.screen1?.progressBar1,
                        bindingScreen5?.screen1?.tvCurrentProgram1,
                        bindingScreen5?.screen1?.tvCurrentTime1,
                        bindingScreen5?.screen1?.tvNextProgram1,
                        bindingScreen5?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen6") {
                    // Same call, with views taken from the layout 6 binding.
                    playFirstTime(
                        bindingScreen6?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen6?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen6?.screen1?.progressBar1,
                        bindingScreen6?.screen1?.tvCurrentProgram1,
                        bindingScreen6?.screen1?.tvCurrentTime1,
                        bindingScreen6?.screen1?.tvNextProgram1,
                        bindingScreen6?.screen1?.tvNextProgramTime1
                    )
                }
            }
        } else if (currentlyActiveBox == 2) {
            // Box 2 mirrors box 1 and uses the screen2 include and playFirstTime2 for all six
            // layouts.
            if (videoView2 != null) {
                // Recorded before playback, just as for box 1.
                mFilePath2 = newStreamURL_temp
                channelNum2 = channelNum
                appVideoBox2?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order matches playFirstTime, with every view taken from the
                    // screen2 include.
                    playFirstTime2(
                        bindingScreen1?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen1?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen1?.screen2?.progressBar2,
                        bindingScreen1?.screen2?.tvCurrentProgram2,
                        bindingScreen1?.screen2?.tvCurrentTime2,
                        bindingScreen1?.screen2?.tvNextProgram2,
                        bindingScreen1?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen2") {
                    playFirstTime2(
                        bindingScreen2?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen2?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen2?.screen2?.progressBar2,
                        bindingScreen2?.screen2?.tvCurrentProgram2,
                        bindingScreen2?.screen2?.tvCurrentTime2,
                        bindingScreen2?.screen2?.tvNextProgram2,
                        bindingScreen2?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen3") {
                    playFirstTime2(
                        bindingScreen3?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen3?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen3?.screen2?.progressBar2,
                        bindingScreen3?.screen2?.tvCurrentProgram2,
                        bindingScreen3?.screen2?.tvCurrentTime2,
                        bindingScreen3?.screen2?.tvNextProgram2,
                        bindingScreen3?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen4") {
                    playFirstTime2(
                        bindingScreen4?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen4?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen4?.screen2?.progressBar2,
                        bindingScreen4?.screen2?.tvCurrentProgram2,
                        bindingScreen4?.screen2?.tvCurrentTime2,
                        bindingScreen4?.screen2?.tvNextProgram2,
                        bindingScreen4?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen5") {
                    playFirstTime2(
                        bindingScreen5?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen5?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen5?.screen2?.progressBar2,
                        bindingScreen5?.screen2?.tvCurrentProgram2,
                        bindingScreen5?.screen2?.tvCurrentTime2,
                        bindingScreen5?.screen2?.tvNextProgram2,
                        bindingScreen5?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen6") {
                    playFirstTime2(
                        bindingScreen6?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen6?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen6?.screen2?.progressBar2,
                        bindingScreen6?.screen2?.tvCurrentProgram2,
                        bindingScreen6?.screen2?.tvCurrentTime2,
                        bindingScreen6?.screen2?.tvNextProgram2,
                        bindingScreen6?.screen2?.tvNextProgramTime2
                    )
                }
            }
        } else if (currentlyActiveBox == 3) {
            // Box 3 starts playback only for screen1 to screen4. For screen5 and screen6 the path
            // and channel number are stored, but playFirstTime3 is not called.
            if (videoView3 != null) {
                mFilePath3 = newStreamURL_temp
                channelNum3 = channelNum
                appVideoBox3?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order matches playFirstTime, with every view taken from the
                    // screen3 include.
                    playFirstTime3(
                        bindingScreen1?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen1?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen1?.screen3?.progressBar3,
                        bindingScreen1?.screen3?.tvCurrentProgram3,
                        bindingScreen1?.screen3?.tvCurrentTime3,
                        bindingScreen1?.screen3?.tvNextProgram3,
                        bindingScreen1?.screen3?.tvNextProgramTime3
                    )
                } else if (screenChoice == "screen2") {
                    playFirstTime3(
                        bindingScreen2?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen2?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen2?.screen3?.progressBar3,
                        bindingScreen2?.screen3?.tvCurrentProgram3,
                        bindingScreen2?.screen3?.tvCurrentTime3,
                        bindingScreen2?.screen3?.tvNextProgram3,
                        bindingScreen2?.screen3?.tvNextProgramTime3
                    )
                } else if (screenChoice == "screen3") {
                    playFirstTime3(
                        bindingScreen3?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen3?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen3?.screen3?.progressBar3,
                        bindingScreen3?.screen3?.tvCurrentProgram3,
                        bindingScreen3?.screen3?.tvCurrentTime3,
                        bindingScreen3?.screen3?.tvNextProgram3,
                        bindingScreen3?.screen3?.tvNextProgramTime3
                    )
                } else if (screenChoice == "screen4") {
                    playFirstTime3(
                        bindingScreen4?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen4?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen4?.screen3?.progressBar3,
                        bindingScreen4?.screen3?.tvCurrentProgram3,
                        bindingScreen4?.screen3?.tvCurrentTime3,
                        bindingScreen4?.screen3?.tvNextProgram3,
                        bindingScreen4?.screen3?.tvNextProgramTime3
                    )
                }
            }
        } else if (currentlyActiveBox == 4) {
            // Box 4 starts playback only for screen1 and screen2. For the other layouts the path
            // and channel number are stored, but playFirstTime4 is not called.
            if (videoView4 != null) {
                mFilePath4 = newStreamURL_temp
                channelNum4 = channelNum
                appVideoBox4?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order matches playFirstTime, with every view taken from the
                    // screen4 include.
                    playFirstTime4(
                        bindingScreen1?.screen4?.ivChannelLogo4,
                        videoView4,
                        llAddChannel4,
                        appVideoLoading4,
                        bindingScreen1?.screen4?.tvEpisodeName4,
                        appVideoStatus4,
                        appVideoStatusText4,
                        bindingScreen1?.screen4?.progressBar4,
                        bindingScreen1?.screen4?.tvCurrentProgram4,
                        bindingScreen1?.screen4?.tvCurrentTime4,
                        bindingScreen1?.screen4?.tvNextProgram4,
                        bindingScreen1?.screen4?.tvNextProgramTime4
                    )
                } else if (screenChoice == "screen2") {
                    playFirstTime4(
                        bindingScreen2?.screen4?.ivChannelLogo4,
                        videoView4,
                        llAddChannel4,
                        appVideoLoading4,
                        bindingScreen2?.screen4?.tvEpisodeName4,
                        appVideoStatus4,
                        appVideoStatusText4,
                        bindingScreen2?.screen4?.progressBar4,
                        bindingScreen2?.screen4?.tvCurrentProgram4,
                        bindingScreen2?.screen4?.tvCurrentTime4,
                        bindingScreen2?.screen4?.tvNextProgram4,
                        bindingScreen2?.screen4?.tvNextProgramTime4
                    )
                }
            }
        }
    }


}
