/*
 * A RecyclerView adapter that lists live channels as rows showing number, name, logo, current
 * programme title, time and progress, and hosts either a multi-screen player or a catch-up screen.
 * A row click branches on the host activity and the app type: it either plays the channel through
 * MultiScreenIJKActivity.handleChannelClick or opens CatchUpActivity's archive popup. For adult
 * channels it first stores the selection in the selected* fields and opens a password dialog. The
 * dialog's submit callback then replays the stored selection through loadChannel, so a later click
 * overwrites any selection still pending. A focus listener recolours each row between white and
 * the theme text colour.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.CatchUpActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * The list may be null, which yields an empty adapter; shouldCheckIndividualChannelAdultStatus
 * decides whether each row's category is tested for adult content at bind time.
 */
class MultiPlayerChannelsAdapter(
    private val context: Context,
    private val filteredList: ArrayList<LiveStreamsDBModel>?,
    private val shouldCheckIndividualChannelAdultStatus: Boolean,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<MultiPlayerChannelsAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * The last clicked channel, written by the click listener and read only when the password
     * dialog reports submission.
     */
    private var selectedLinkToPlay = ""
    private var selectedStreamID = ""
    private var selectedNum = ""
    private var sharedPreferences: SharedPreferences? = null
    private var settingsPreferences: SharedPreferences? = null
    /**
     * Read once at construction from the settings preferences, defaulting to an empty string; the
     * OneStream click branch may later rewrite it with its dots removed.
     */
    private var allowedFormat: String? = null

    init {
        sharedPreferences =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        settingsPreferences =
            context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        allowedFormat =
            settingsPreferences?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
    }

    /**
     * Casts the context unconditionally, so this throws if the host is not MultiScreenIJKActivity;
     * it is reached only from the dialog callback, which only the multi-screen branches open.
     */
    private fun loadChannel(
        selectedStreamID: String,
        selectedNum: String,
        selectedLinkToPlay: String
    ) {
        (context as MultiScreenIJKActivity).handleChannelClick(selectedStreamID, selectedNum, selectedLinkToPlay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_live_channels_adapter_multiscreen, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each link and id falls back to an empty string when the list, the item or the field is
        // null, so later string calls need no null checks.
        val m3u8Link = filteredList?.get(position)?.m3u8Link?: ""
        val tsLink = filteredList?.get(position)?.tsLink?: ""
        val customSid = filteredList?.get(position)?.customSid?: ""
        val categoryId = filteredList?.get(position)?.categoryId?: ""
        // Any exception during binding is swallowed, which can leave a recycled row showing partly
        // old content.
        try {
            var adultStatus = false
            if (shouldCheckIndividualChannelAdultStatus) {
                // Categories whose id starts with "custom" are judged by customSid instead; for
                // example categoryId "custom_3" tests customSid, while "12" tests "12" itself.
                adultStatus = if (categoryId.startsWith(
                        "custom"
                    )
                ) Common.isAdultContent(customSid) else Common.isAdultContent(
                    categoryId
                )
            }
            val channelName = filteredList?.get(position)?.name
            val channelNum = filteredList?.get(position)?.num
            val imageUrl = filteredList?.get(position)?.streamIcon //icon
            val currentProgramName = filteredList?.get(position)?.programName //program info
            val currentProgramTime = filteredList?.get(position)?.programTime //program time
            var currentProgramPercent = filteredList?.get(position)?.epgPercentage //program progress

            if (!channelNum.isNullOrEmpty()) {
                holder.tvChannelNum?.text = channelNum
            } else {
                holder.tvChannelNum?.text = ""
            }
            if (!channelName.isNullOrEmpty()) {
                holder.tvChannelName?.text = channelName
            } else {
                holder.tvChannelName?.text = ""
            }

            // Cleared first because holders are recycled and would otherwise keep the previous
            // channel's text.
            holder.tvProgramInfo?.text = "" //program info
            holder.tvProgramDuration?.text = "" //program duration holder
            holder.progressBarProgram?.visibility = View.GONE //program progress
            // A failed logo load, including a null logo view hitting the !!, is ignored so the
            // text fields still bind.
            try {
                Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(holder.ivChannelLogo!!)
            } catch (_: Exception) {
            }
            //---------------------------------program info------------------------------
            if (currentProgramName.isNullOrEmpty()) {
                holder.tvProgramInfo?.text = context.getString(R.string.no_program_found)
            } else {
                holder.tvProgramInfo?.text = currentProgramName
            }
            if (currentProgramTime.isNullOrEmpty()) {
                holder.tvProgramDuration?.text = ""
            } else {
                holder.tvProgramDuration?.text = currentProgramTime
            }
            // Both branches leave the bar visible: a null or 0 percentage shows an empty bar, and
            // 45 shows progress 45.
            if (currentProgramPercent == null || currentProgramPercent == 0) {
                holder.progressBarProgram?.visibility = View.VISIBLE
                holder.progressBarProgram?.progress = 0
            } else {
                holder.progressBarProgram?.visibility = View.VISIBLE
                holder.progressBarProgram?.progress = currentProgramPercent
            }

            // The lambda captures this bind's position and adultStatus, so a click acts on the
            // item that was bound, not on a fresh lookup.
            holder.containerLiveChannel?.setOnClickListener {
                try {
                    if (context is MultiScreenIJKActivity) {
                        val currentType = Common.getCurrentAPPType(context)
                        // In API mode a row with no stream ID ignores the click; otherwise the
                        // link is passed as empty, so only stream ID and number identify the
                        // channel.
                        if (currentType == AppConst.TYPE_API) {
                            if (!filteredList?.get(position)?.streamId.isNullOrEmpty()) {
                                selectedNum = filteredList?.get(position)?.num?: ""
                                selectedStreamID = filteredList?.get(position)?.streamId?: ""
                                selectedLinkToPlay = ""
                                if (adultStatus) {
                                    showPasswordDialog()
                                } else {
                                    (context as MultiScreenIJKActivity).handleChannelClick(selectedStreamID, selectedNum, "")
                                }
                            }
                        } else if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                            // Dots are stripped in place on the field, so ".ts" becomes "ts" and
                            // picks tsLink; any other value, including an empty one, picks
                            // m3u8Link.
                            if (allowedFormat?.contains(".") == true) allowedFormat =
                                allowedFormat?.replace(".", "")
                            selectedLinkToPlay = if (allowedFormat.equals("ts")) {
                                tsLink
                            } else {
                                m3u8Link
                            }
                            selectedNum = filteredList?.get(position)?.num?: ""
                            selectedStreamID = filteredList?.get(position)?.streamId?: ""
                            // Adult channels wait for the password dialog; the selection fields
                            // set just above are what onSubmitButtonPressed will load.
                            if (adultStatus) {
                                showPasswordDialog()
                            } else {
                                (context as MultiScreenIJKActivity).handleChannelClick(selectedStreamID, selectedNum, selectedLinkToPlay)
                            }
                        }
                    } else {
                        // The catch-up screen needs a stream ID before it opens the archive popup
                        // with the channel's EPG id, number, name, icon and archive duration; it
                        // applies no adult check here.
                        if (context is CatchUpActivity) {
                            if (!filteredList?.get(position)?.streamId.isNullOrEmpty()) {
                                (context as CatchUpActivity).showTVArchivePopup(
                                    filteredList?.get(position)?.epgChannelId,
                                    filteredList?.get(position)?.streamId,
                                    filteredList?.get(position)?.num,
                                    filteredList?.get(position)?.name,
                                    filteredList?.get(position)?.streamIcon,
                                    filteredList?.get(position)?.tvArchiveDuration
                                )
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
            //focus change
            holder.containerLiveChannel?.onFocusChangeListener = OnFocusChangeAccountListener(holder)
        } catch (_: Exception) {
        }
    }

    /**
     * Holds the row's holder so that a focus change recolours that row's views together.
     */
    inner class OnFocusChangeAccountListener( //focus change listener
        private val holder: ViewHolder?
    ) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Focused rows turn the arrow and all four texts white; unfocused rows take the
            // theme's text_color attribute, so focus leaving restores normal colours.
            if (hasFocus) {
                holder?.ivArrowIconRight?.setColorFilter(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
                holder?.tvChannelName?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
                holder?.tvChannelNum?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
                holder?.tvProgramDuration?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
                holder?.tvProgramInfo?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
            } else {
                val color = Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder?.ivArrowIconRight?.setColorFilter(color)
                holder?.tvChannelName?.setTextColor(color)
                holder?.tvChannelNum?.setTextColor(color)
                holder?.tvProgramDuration?.setTextColor(color)
                holder?.tvProgramInfo?.setTextColor(color)
            }
        }
    }

    /**
     * A null list gives zero rows rather than an exception.
     */
    override fun getItemCount(): Int {
        return filteredList?.size ?: 0
    }

    /**
     * Replays whatever selection the most recent adult-channel click stored; in API mode that
     * carries an empty link, as in the direct path.
     */
    override fun onSubmitButtonPressed() {
        loadChannel(
            selectedStreamID,
            selectedNum,
            selectedLinkToPlay
        )
    }

    /**
     * Cancelling leaves the stored selection in place and plays nothing.
     */
    override fun onCancelButtonPressed() {}

    /**
     * Passes this adapter as the listener, so the dialog's buttons come back to
     * onSubmitButtonPressed and onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * A null itemView throws on construction; each view lookup by id stays nullable, so a layout
     * lacking an id only disables that part of the binding.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tvChannelNum: TextView? = this.itemView.findViewById(R.id.tv_channel_num)
        var tvChannelName: TextView? = this.itemView.findViewById(R.id.tv_channel_name)
        var tvProgramInfo: TextView? = this.itemView.findViewById(R.id.tv_program_info)
        var tvProgramDuration: TextView? = this.itemView.findViewById(R.id.tv_program_duration)
        var progressBarProgram: SeekBar? = this.itemView.findViewById(R.id.pb_program)
        var containerLiveChannel: ConstraintLayout? = this.itemView.findViewById(R.id.cl_live_channel)
        var ivChannelLogo: ImageView? = this.itemView.findViewById(R.id.iv_channel_logo)
        var ivArrowIconRight: ImageView? = this.itemView.findViewById(R.id.iv_arrow_icon_right)
    }
}
