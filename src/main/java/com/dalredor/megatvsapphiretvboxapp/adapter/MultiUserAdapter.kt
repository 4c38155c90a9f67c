/*
 * Shows each saved playlist as a focusable profile tile in a RecyclerView, plus an add-playlist
 * tile for list entries whose type is "add_playlist". Binding fills in the name, a login-type
 * label and either a remote picture loaded with Glide or a built-in icon. Clicks and long clicks
 * go to MultiUserAdapterListener. On focus, OnFocusChangeAccountListener scales the tile and, when
 * AppConst.useColorPickerEffect is set, tints clMainContainer with a Palette colour from the tile
 * image. The string flag returned by setPlaylistPictureIfAvailable tells that listener which
 * ImageView to sample. Every focus listener shares one main-thread Handler, so only the latest
 * focus change's delayed tint runs.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.MultiUserAdapterListener
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.util.ArrayList

/**
 * settingsData is kept by reference, so notifyPlaylistDeleted and updateDataSet change the
 * caller's list as well. The adapter reads every row from that list by position.
 */
class MultiUserAdapter(
    val context: Context,
    val settingsData: ArrayList<MultiUserDBModel>,
    val clMainContainer: ConstraintLayout,
    val ivLogo: ImageView?,
    val loginPreferencesSharedPref: SharedPreferences?,
    private val listener: MultiUserAdapterListener,
) :
    RecyclerView.Adapter<MultiUserAdapter.ViewHolder>() {

    private var mRecyclerView: RecyclerView? = null

    /**
     * Shared by all focus listeners. onFocusChange clears every pending callback on it before
     * posting, so quick D-pad moves drop tints that have not started yet.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Returned by getItemViewType and compared again in onBindViewHolder and on focus loss.
     */
    private val VIEW_TYPE_PLAYLIST = 1
    private val VIEW_TYPE_ADD_PLAYLIST = 2

    /**
     * Target colour for the background tint when no bitmap can be sampled from the tile. It stays
     * 0 if the theme lookup throws.
     */
    var colorAccordingToTheme: Int = 0

    init {
        try {
            colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
        } catch (e: Exception) {
        }
    }

    // Padding for the profile icon in dp
    private val paddingVertical = 15f // Top padding; the bottom padding is 3f
    private val paddingHorizontal = 10f // Horizontal padding

    // Convert dp to pixels
    private fun dpToPx(dp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        // applyDimension returns a float and toInt truncates it. For example, 15dp at density 1.5
        // gives 22.5, which becomes 22px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics).toInt()
    }

    private fun getPaddingBottom(): Int {
        return dpToPx(3f)
    }

    private fun getPaddingHorizontal(): Int {
        return dpToPx(paddingHorizontal)
    }

    private fun getPaddingTop(): Int {
        return dpToPx(paddingVertical)
    }

    // Function to set the user type in the UI
    private fun setPlaylistType(loginType: String?, holder: ViewHolder) {
        // Pair each loginType with its corresponding display name
        val typeMapping = listOf(
            AppConst.TYPE_API to "Player API",
            AppConst.TYPE_ONESTREAM_API to "1-Stream",
            AppConst.TYPE_CODES to "Active Code"
        )

        // Find the first matching type from the mapping; unknown types keep the current text
        val userType = typeMapping.firstOrNull { it.first == loginType }?.second

        // Set the user type in the UI
        holder.tvTitleUserType?.apply {
            if (userType != null) {
                text = userType
            }
            // Set visible even for unknown types, because the add tile hides this label and views
            // are recycled between the two tile kinds.
            visibility = View.VISIBLE
        }
    }

    @SuppressLint("DiscouragedApi")
    private fun setPlaylistPictureIfAvailable(
        holder: ViewHolder,
        profileIconPosition: String?,
        playlistPicture: String?
    ): String {
        // Returned as the text "true" or "false", and OnFocusChangeAccountListener compares it
        // with "true". It is set before the Glide load's outcome is known.
        var isPlaylistPictureUpdated = "false"
        var drawable: Drawable? = null
        var profileIconIndex = 0
        var profileIconsArray: TypedArray? = null
        try {
            // If profileIconPosition is null, the !! throws before the array is obtained.
            // profileIconsArray then stays null, drawable below is null, and the icon is left
            // without an image.
            profileIconIndex = Common.parseIntZero(profileIconPosition!!)
            profileIconsArray = context.resources.obtainTypedArray(R.array.profile_icons)
        } catch (e: Exception) {
        }

        // Resolved before branching so the Glide failure callback can still fall back to it. The
        // TypedArray is recycled on each path only after this drawable has been taken.
        drawable = profileIconsArray?.getDrawable(profileIconIndex)

        if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
            if (!playlistPicture.isNullOrEmpty()) {
                isPlaylistPictureUpdated = "true"
                holder.ivPlaylistPicture?.visibility = View.VISIBLE
                holder.ivProfileIcon?.visibility = View.GONE

                // No disk or memory caching, so each bind fetches the picture again. Both
                // callbacks return false, so Glide still delivers the result or error to the
                // target itself.
                Glide.with(context)
                    .asBitmap()
                    .load(playlistPicture)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(object : RequestListener<Bitmap> {
                        // A failed load swaps the tile back to the built-in icon, as if no picture
                        // had been given.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            try {
                                holder.ivPlaylistPicture?.visibility = View.GONE
                                holder.ivProfileIcon?.visibility = View.VISIBLE
                                holder.ivProfileIcon?.setImageDrawable(drawable)
                                profileIconsArray?.recycle()
                            } catch (_: Exception) {}
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            try {
                                holder.ivPlaylistPicture?.visibility = View.VISIBLE
                                holder.ivProfileIcon?.visibility = View.GONE
                                profileIconsArray?.recycle()
                            } catch (_: Exception) {}
                            return false
                        }
                    })
                    .into(holder.ivPlaylistPicture!!)
            } else {
                holder.ivPlaylistPicture?.visibility = View.GONE
                holder.ivProfileIcon?.visibility = View.VISIBLE
                holder.ivProfileIcon?.setImageDrawable(drawable)
                profileIconsArray?.recycle()
            }
        } else {
            // With the picture feature off, the built-in icon is always shown, whatever
            // playlistPicture holds.
            holder.ivPlaylistPicture?.visibility = View.GONE
            holder.ivProfileIcon?.visibility = View.VISIBLE
            holder.ivProfileIcon?.setImageDrawable(drawable)
            profileIconsArray?.recycle()
        }

        return isPlaylistPictureUpdated
    }

    // Function to set padding and background for the profile icon
    private fun setProfileIconPaddingAndBackground(holder: ViewHolder) {
        try {
            // Values are dp converted to pixels: 15dp on top, 10dp on each side and 3dp at the
            // bottom.
            holder.ivProfileIcon?.setPadding(
                getPaddingHorizontal(),
                getPaddingTop(),
                getPaddingHorizontal(),
                getPaddingBottom()
            )
        } catch (e: Exception) {
        }
        // Reapplied on every bind because the add tile clears this background and its holder may
        // be reused for a playlist.
        holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)
    }

    override fun getItemCount(): Int {
        return settingsData.size
    }

    override fun getItemViewType(position: Int): Int {
        return try {
            // Only the exact type "add_playlist" selects the add tile. A failed lookup, such as an
            // out-of-range position, falls back to the playlist type.
            if (settingsData[position].type != null && settingsData[position].type == "add_playlist") {
                VIEW_TYPE_ADD_PLAYLIST
            } else {
                VIEW_TYPE_PLAYLIST
            }
        } catch (e: Exception) {
            // Default to VIEW_TYPE_PLAYLIST if an exception occurs
            VIEW_TYPE_PLAYLIST
        }
    }

    /**
     * listPosition must be a valid index: removeAt is not guarded and throws otherwise. The final
     * notifyDataSetChanged rebinds every row, which refreshes the positions captured by click and
     * focus listeners after the shift.
     */
    fun notifyPlaylistDeleted(listPosition: Int, playlistName: String?) {
        // Remove data from the list
        settingsData.removeAt(listPosition)
        // Notify the adapter that an item has been removed
        notifyItemRemoved(listPosition)
        notifyItemRangeChanged(listPosition, settingsData.size)
        notifyDataSetChanged()
        // Show a toast message to confirm deletion
        listener.showToastMessage(R.string.item_deleted)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    fun updateDataSet(listt: ArrayList<MultiUserDBModel>?, selectedItemPosition: Int) {
        try {
            if (!listt.isNullOrEmpty()) {
                // Copied into a new list before settingsData is cleared, so passing the same
                // instance as settingsData does not empty the source before addAll. A null or
                // empty list leaves the data untouched, and only selectedItemPosition is redrawn.
                val updatedSettingsData = ArrayList<MultiUserDBModel>()
                updatedSettingsData.addAll(listt)
                settingsData.clear()
                settingsData.addAll(updatedSettingsData)
                notifyItemChanged(selectedItemPosition)
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("DiscouragedApi")
    override fun onBindViewHolder(
        holder: ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        // Stays "false" for the add tile, so its focus listener samples ivProfileIcon.
        var isPlaylistPictureAvailable = "false"
        val viewType = getItemViewType(position)

        if (viewType == VIEW_TYPE_PLAYLIST) {
            val playlistName = settingsData[position].name
            val playlistProfileIcon = settingsData[position].playlistIcon
            val loginType = settingsData[position].loggedInUsing
            val userName = settingsData[position].username
            val password = settingsData[position].password
            val macAddress = settingsData[position].magportal
            val playlistPicture = settingsData[position].playlistPicture

            // Set the playlist name
            holder.tvProfileName?.text = playlistName
            // Set padding and background for the profile icon
            setProfileIconPaddingAndBackground(holder)
            // Set the playlist type based on login type
            setPlaylistType(loginType, holder)

            isPlaylistPictureAvailable =
                setPlaylistPictureIfAvailable(holder, playlistProfileIcon, playlistPicture)

            // Set a click listener on the container
            holder.clContainer?.setOnClickListener {
                // The lambda captures the bind-time position and reads settingsData at that index
                // when clicked. This depends on the rows being rebound after removals.
                listener.showShadowBehindDialog()
                listener.showProgressLoader(context.getString(R.string.loading_playlist))
                Log.e("abc", "settingsData[position] ${settingsData[position].activationCode}")
                listener.setCurrentlySelectedPlaylistIDAndType(settingsData[position], "onClick")
            }

            holder.clContainer?.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View): Boolean {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire. The holder, position and view are passed so the listener can act on
                    // this tile.
                    listener.OnLongClickPerformed(
                        settingsData[position], "onLongClick",
                        holder, position, p0
                    )
                    return true
                }
            })
        } else if (viewType == VIEW_TYPE_ADD_PLAYLIST) {
            // The add tile has no login type, and its icon is shown without the rounded background
            // that playlist tiles get.
            holder.tvTitleUserType?.visibility = View.GONE
            // Add playlist icon without background
            holder.ivProfileIcon?.background = null
            holder.ivProfileIcon?.setImageDrawable(
                androidx.core.content.ContextCompat.getDrawable(
                    context,
                    R.drawable.box_add_playlist
                )
            )
            // Set playlist name for add playlist
            holder.tvProfileName?.text =
                context.resources.getString(R.string.add_playlist)

            // Set a click listener on the container
            holder.clContainer?.setOnClickListener {
                listener.proceedToLoginScreen()
            }
        }

        // Set a focus change listener for the container
        holder.clContainer?.onFocusChangeListener =
            OnFocusChangeAccountListener(
                holder, position, isPlaylistPictureAvailable
            )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiUserAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.multi_user_adapter, parent, false)
        // One layout serves both view types, and onBindViewHolder decides which views are shown.
        return ViewHolder(view)
    }

    /**
     * A new instance is attached on every bind. It holds that bind's position and picture flag, so
     * it matches the row as last bound.
     */
    inner class OnFocusChangeAccountListener(
        var holder: ViewHolder,
        var position: Int,
        val isPlaylistPictureUpdated: String
    ) : View.OnFocusChangeListener {

        // Function to animate scale on the X-axis
        private fun performScaleXAnimation(toScaleX: Float, view: View) {
            // Only the end value is given, so the animation starts from the view's current scale.
            // A reversed focus change therefore continues smoothly from mid-animation.
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", toScaleX)
            scaleX.setDuration(300)
            scaleX.start()
        }

        // Function to animate scale on the Y-axis
        private fun performScaleYAnimation(toScaleY: Float, view: View) {
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", toScaleY)
            scaleY.setDuration(300)
            scaleY.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            // Drops any tint still waiting from an earlier focus change, whether this call gains
            // or loses focus.
            handler.removeCallbacksAndMessages(null)
            if (hasFocus) {
                // Focus gained
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)
                holder.containerImage?.setBackgroundResource(R.drawable.shape_multiuser_focused)
                var bitmap: Bitmap? = null
                // If the chosen ImageView holds no drawable or a non-bitmap one, the cast throws
                // and is caught. bitmap stays null and the theme-colour branch runs.
                try {
                    var bitmapDrawable: BitmapDrawable
                    if (isPlaylistPictureUpdated == "true") {
                        bitmapDrawable = holder.ivPlaylistPicture?.getDrawable() as BitmapDrawable
                    } else {
                        bitmapDrawable = holder.ivProfileIcon?.getDrawable() as BitmapDrawable
                    }
                    bitmap = bitmapDrawable.bitmap
                } catch (e: Exception) {
                }
                // With the effect off, focus only scales the tile and swaps its background, and
                // clMainContainer keeps its colour.
                if (AppConst.useColorPickerEffect) {
                    if (bitmap != null) {
                        try {
                            // Palette generates asynchronously. Its callback then posts the tint
                            // with a further 300 ms delay, which removeCallbacksAndMessages can
                            // still cancel if focus moves on. 1 is the colour returned when the
                            // palette has no vibrant swatch.
                            androidx.palette.graphics.Palette.from(bitmap).generate { palette: androidx.palette.graphics.Palette? ->
                                handler.postDelayed({
                                    val colorDrawable =
                                        clMainContainer.background as? ColorDrawable
                                    // The animation starts from the current solid background
                                    // colour. If the background is not a ColorDrawable, it starts
                                    // from 0.
                                    val colorFrom = colorDrawable?.color ?: 0
                                    val colorAnimation = ObjectAnimator.ofObject(
                                        clMainContainer,
                                        "backgroundColor", ArgbEvaluator(),
                                        colorFrom, palette?.getVibrantColor(1)
                                    )
                                    colorAnimation.duration = 300
                                    colorAnimation.start()
                                }, 300) // delay in milliseconds

                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        // No bitmap to sample, so the background animates to the theme text colour
                        // read at construction.
                        handler.postDelayed({
                            val colorDrawable =
                                clMainContainer.background as? ColorDrawable
                            val colorFrom = colorDrawable?.color ?: 0
                            val colorAnimation = ObjectAnimator.ofObject(
                                clMainContainer,
                                "backgroundColor", ArgbEvaluator(),
                                colorFrom, colorAccordingToTheme
                            )
                            colorAnimation.duration = 300
                            colorAnimation.start()
                        }, 300) // delay in milliseconds
                    }
                }
            } else {
                // The view type is worked out again from the stored position to pick which
                // unfocused look to restore.
                val viewType = getItemViewType(position)
                // No focus
                performScaleXAnimation(1f, view)
                performScaleYAnimation(1f, view)
                if (viewType == VIEW_TYPE_PLAYLIST) {
                    holder.containerImage?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)
                } else if (viewType == VIEW_TYPE_ADD_PLAYLIST) {
                    // The add tile goes back to having no background, matching how it was bound.
                    holder.containerImage?.setBackground(null)
                }
            }
        }
    }

    /**
     * Each view is nullable because findViewById returns null when the inflated layout lacks that
     * id. Callers use safe calls, except the Glide target, which uses !!.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProfileIcon: ImageView? = itemView.findViewById(R.id.iv_playlist_icon)
        var ivPlaylistPicture: ImageView? = itemView.findViewById(R.id.iv_playlist_picture)
        var containerImage: ConstraintLayout? = itemView.findViewById(R.id.container_image)
        var tvProfileName: TextView? = itemView.findViewById(R.id.tv_profile_name)
        var tvTitleUserType: TextView? = itemView.findViewById(R.id.tv_title_user_type)
        var clContainer: ConstraintLayout? = itemView.findViewById(R.id.cl_container)
    }
}
