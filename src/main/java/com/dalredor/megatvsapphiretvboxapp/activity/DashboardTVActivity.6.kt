package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.EditText
import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.adapter.AnnouncementsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SpeechOrbViewCustom
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {
    private lateinit var mSpeechOrbView: SpeechOrbViewCustom
    private var mSearchTextEditor: EditText? = null
    private var mSearchQuery: String? = null
    private var recognizerIntent: Intent? = null
    private var binding: ActivityDashboardTvBinding? = null
    private var mSpeechRecognizer: SpeechRecognizer? = null
    internal var myAdapter: DashboardTVAdapter? = null
    private var rvAnnouncements: DpadRecyclerView? = null
    private var announcementsAdapterPopupWindow: AnnouncementsAdapter? = null

    private fun startRecognizer() {
        // putExtra replaces earlier values, so repeated starts do not pile up extras.
        recognizerIntent?.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )

        recognizerIntent?.putExtra(
            RecognizerIntent.EXTRA_PARTIAL_RESULTS,
            true
        )

        // The listener is attached before listening starts so no early callback is missed.
        mSpeechRecognizer?.setRecognitionListener(recognitionListener)

        mSpeechRecognizer?.startListening(recognizerIntent)
        // The orb animates from here until speech ends or an error arrives.
        if (!mSpeechOrbView.isPlaying()) {
            mSpeechOrbView.play()
        }
    }

    private fun getErrorText(errorCode: Int): String {
        return when (errorCode) {
            SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
            SpeechRecognizer.ERROR_CLIENT -> "Client side error"
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
            SpeechRecognizer.ERROR_NETWORK -> "Network error"
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
            SpeechRecognizer.ERROR_NO_MATCH -> "No match"
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "RecognitionService busy"
            SpeechRecognizer.ERROR_SERVER -> "error from server"
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
            else -> "Didn't understand, please try again."
        }
    }

    private val recognitionListener: RecognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle) {
        }

        override fun onBeginningOfSpeech() {
        }

        override fun onRmsChanged(rmsdB: Float) {

        }

        override fun onBufferReceived(buffer: ByteArray) {
        }

        override fun onEndOfSpeech() {
            mSpeechOrbView.stop()
        }

        override fun onError(errorCode: Int) {
            val errorMessage = getErrorText(errorCode)
            // Speech may already have ended and stopped the orb, so stop is called only while it
            // is still playing.
            if (mSpeechOrbView.isPlaying()) {
                mSpeechOrbView.stop()
            }
            Common.showToast(this@DashboardTVActivity, errorMessage)
        }

        override fun onResults(results: Bundle) {
            val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (matches != null) {
                // Results are ranked best first, so only the top hypothesis goes into the search
                // field; a null list leaves the field unchanged.
                mSearchQuery = matches[0]
                mSearchTextEditor?.setText(mSearchQuery)
            }
        }

        override fun onPartialResults(partialResults: Bundle) {
            val partialText = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (partialText.isNullOrEmpty()) {
                return
            }

            // The check above ensures index 0 exists; a null entry is shown as an empty field
            // instead of an error.
            val text = partialText[0] ?: ""
            mSearchTextEditor?.setText(text)
        }

        override fun onEvent(eventType: Int, params: Bundle) {
        }
    }

    private fun updateDialog(
        onUpdateConfirmed: () -> Unit,
        onCancelConfirmed: () -> Unit
    ) {
        val versionData = Common.getApkVersionData(this)

        val latestVersionCode = versionData
            ?.appversion?.toIntOrNull()

        // The dialog shows only when the remote code parses as an integer and is strictly newer;
        // equal, older or unparseable codes run the cancel callback, so the caller always gets one
        // callback.
        if (latestVersionCode != null && latestVersionCode > Common.getAppVersionCode(this).versionCode) {
            showApkUpdateDialog(Common.getApkVersionData(this), onUpdateConfirmed, onCancelConfirmed)
        } else {
            onCancelConfirmed.invoke()
        }
    }

    private fun updateSliderContentInHomeMoviesSeries() {
        AppConst.setSliderContentDownloadedInWorkerSuccessfully("false")
        AppConst.setResumeHomeSliderInstantly("true")

        lifecycleScope.launch(Dispatchers.Main) {
            val movieSliderList = ArrayList<Any>()
            val seriesSliderList = ArrayList<Any>()
            val homeSliderList = ArrayList<Any>()

            // The lists are filled off the main thread and read only after this block returns,
            // back on Main.
            withContext(Dispatchers.IO) {
               loadSliderLists(movieSliderList, seriesSliderList, homeSliderList)
            }

            try {
                //update viewModels
                getViewModel().updateHomeSliderList(homeSliderList)

                // movie and series sliders show at most three random items
                movieSliderList.shuffle()
                val movieSliderItemsList = mutableListOf<Any>()
                // For example, 10 shuffled items give their first 3, and 2 items are all kept.
                if (movieSliderList.size > 3) {
                    movieSliderItemsList.addAll(movieSliderList.subList(0, 3))
                } else {
                    movieSliderItemsList.addAll(movieSliderList)
                }

                movieSliderItemsList.shuffle()
                getViewModel().updateMovieSliderList(movieSliderItemsList)

                seriesSliderList.shuffle()
                val seriesSliderItemsList = mutableListOf<Any>()
                if (seriesSliderList.size > 3) {
                    seriesSliderItemsList.addAll(seriesSliderList.subList(0, 3))
                } else {
                    seriesSliderItemsList.addAll(seriesSliderList)
                }

                seriesSliderItemsList.shuffle()
                getViewModel().updateSeriesSliderList(seriesSliderItemsList)
            } catch (e: Exception) {

            }

            try {
                // Only a HomeFragment on the current page resumes its slider; any exception here,
                // including a null binding or pager, is swallowed.
                val currentFragment = myAdapter?.getItem(getBinding()?.viewPager2?.currentItem!!)
                if (currentFragment is HomeFragment) {
                    val homeFragmentNew =
                        myAdapter?.getItem(getBinding()?.viewPager2?.currentItem!!) as HomeFragment
                    homeFragmentNew.resumeSliderHandler()
                }
            } catch (e: Exception) {

            }
        }
    }

    companion object {
        /**
         * Takes the activity as a parameter because the companion has no instance of its own; a
         * missing adapter counts as zero items.
         */
        private fun updateAnnouncementBadgeLambda(activity: DashboardTVActivity) {
            try {
                val announcementsCount = activity.announcementsAdapterPopupWindow?.itemCount ?: 0
                // With no announcements, nothing is selected and focus is not requested.
                if (announcementsCount != 0) {
                    // keep the selection inside the list
                    if (activity.announcementsAdapterPopupWindow?.currentlyFocusedItemIndex ?: 0 >= announcementsCount) {
                        activity.rvAnnouncements?.setSelectedPosition(
                            announcementsCount - 1
                        )
                    } else {
                        val otherIndex = activity.announcementsAdapterPopupWindow?.currentlyFocusedItemIndex ?: 0
                        activity.rvAnnouncements?.setSelectedPosition(
                            otherIndex
                        )
                    }

                    //focus
                    activity.rvAnnouncements?.requestFocus()
                }
            } catch (e: Exception) {

            }
        }
    }
}
