/*
 * Shows the logged-in account's details: username or activation code, expiry date, trial flag, and
 * active and maximum connections, taken from the login SharedPreferences and a repository lookup,
 * along with a profile icon or picture. onCreate reads the stored strings and fills the views
 * directly. A lifecycle coroutine fetches the user record on the IO dispatcher and then sets the
 * label and value pair. The three-dots button opens a PopupWindow: one item runs an API-dependent
 * storage permission check before opening FilesChooserDialog, and the other deletes the stored
 * picture file. Two shadow views are toggled around the popup and the permission dialog, and a
 * local broadcast, registered between onResume and onPause, reloads the picture.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.core.content.res.ResourcesCompat
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMyAccountBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.FileSelectedListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FilesChooserDialog

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import com.bumptech.glide.request.RequestListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Passed to FilesChooserDialog as its FileSelectedListenerFromDialog, but its callback body is
 * empty. The picture on this screen is refreshed only through the local broadcast receiver and
 * deletePlaylistPicture.
 */
class MyAccountActivity : BaseActivity() , FileSelectedListenerFromDialog{
    private var binding: ActivityMyAccountBinding ?= null
    /**
     * Set to this activity in onCreate. Used for the theme colour lookup and the popup's
     * LayoutInflater.
     */
    private var context: Context ?= null

    /**
     * Read once in onCreate. Every account field on this screen comes from this file except the
     * activation code.
     */
    private var loginSharedPreferences: SharedPreferences ?= null
    /**
     * Empty when nothing is stored under LOGIN_PREF_USERNAME. It is also the key passed to every
     * playlist picture file lookup.
     */
    private var username: String = ""

    /**
     * Resolved once in onCreate. Focus listeners restore this colour when a view loses focus.
     */
    private var colorAccordingToTheme = 0

    /**
     * Index into R.array.profile_icons. It stays 0 when the stored value cannot be parsed.
     */
    private var drawablePositionInt = 0

    /**
     * Holds the popup most recently built by showPopupMenu. The back handler checks it to decide
     * between dismissing the popup and leaving the screen.
     */
    private var popupWindow: PopupWindow ?= null
    /**
     * These four views are rebound from the freshly inflated layout on every showPopupMenu call.
     * loginUser and deleteUser are always hidden on this screen.
     */
    var loginUser: TextView ?= null
    var updatePlaylistPicture: TextView ?= null
    var removePlaylistPicture: TextView ?= null
    var deleteUser: TextView ?= null
    //Variable to hide dialog shadow for popup menu
    var shouldHideDialogShadow = true

    //details of the logged in playlist, handed to the file chooser
    private var currentPlaylist = MultiUserDBModel()

    /**
     * API 33+ launcher. The result map is keyed by permission name, and only READ_MEDIA_IMAGES is
     * read from it. A missing entry or an exception leaves isPermissionGranted false.
     */
    private val requestPermissionLauncherTiramisu = registerForActivityResult(RequestMultiplePermissions()) { result ->
        var isPermissionGranted = false
        try {
            if(result !=null && result[Manifest.permission.READ_MEDIA_IMAGES] != null &&
                result[Manifest.permission.READ_MEDIA_IMAGES] != null){
                isPermissionGranted = result[Manifest.permission.READ_MEDIA_IMAGES]!!
            }
        }catch (e: Exception){}

        if(isPermissionGranted){
            showFilesChooserDialog()
        }else{
            // Denied but rationale still allowed: the justification dialog lists the photos label.
            // When rationale is not allowed, the user only gets the toast.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)){
                val permissionList = ArrayList<String>()
                permissionList.add(getString(R.string.photos))
                showPermissionsJustificationDialog(permissionList)
            }
            else if(shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)){
                val permissionList = ArrayList<String>()
                permissionList.add(getString(R.string.photos))
                showPermissionsJustificationDialog(permissionList)
            }else{
                Common.showLongToast(this, getString(R.string.storage_permissions_required))
            }
        }
    }
    /**
     * Pre-33 launcher for the single READ_EXTERNAL_STORAGE request. It receives just a boolean.
     */
    private val requestPermissionLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            showFilesChooserDialog()
        } else {
            // On denial the justification dialog is shown with the files-and-media label,
            // whichever way the rationale check turns out.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                val permissionList = ArrayList<String>()
                permissionList.add(getString(R.string.files_and_media))
                showPermissionsJustificationDialog(permissionList)
            }
            else if(!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                val permissionList = ArrayList<String>()
                permissionList.add(getString(R.string.files_and_media))
                showPermissionsJustificationDialog(permissionList)
            }else{
                Common.showLongToast(this, getString(R.string.storage_permissions_required))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before anything else here, because every view access goes through
        // it.
        binding = ActivityMyAccountBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        context = this

        if(AppConst.useCustomAppBackgrounds){
            binding?.background?.setBackgroundResource(R.drawable.custom_bg)
        }

        loginSharedPreferences = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        username = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""


        //get correct color according to theme
        colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)

        if(AppConst.ENABLE_PROFILE_PICTURE_FEATURE){
            binding?.btMoreOptions?.visibility = View.VISIBLE
        }else{
            binding?.btMoreOptions?.visibility = View.GONE
        }

        // Stored icon index as a string. parseIntZero turns it into drawablePositionInt, and any
        // exception leaves the index at 0.
        val profileIconInt = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PLAYLIST_ICON, "")!!

        try {
            drawablePositionInt = Common.parseIntZero(profileIconInt)
        }catch (e: Exception){}

        // The focus listeners are installed before btBack.requestFocus below, so the initial focus
        // already paints the back button white. setPlaylistIcon needs drawablePositionInt to be
        // parsed first.
        setupFocusChangeListener()
        setPlaylistIcon()
        setupClickListeners()

        //request focus on back button
        binding?.btBack?.requestFocus()

        // Runs on lifecycleScope, so it is cancelled with the activity. The database read happens
        // on IO, and any exception becomes null. Until this finishes, currentPlaylist is an empty
        // MultiUserDBModel, and that empty model is what the file chooser receives if it is opened
        // early.
        this.lifecycleScope.launch {
            val userDetails = withContext(Dispatchers.IO) {
                try{ Common.repo?.getUserDetails(Common.getUserID(this@MyAccountActivity)) }catch (e: Exception){null}
            }

            currentPlaylist = userDetails ?: MultiUserDBModel()

            //show activation code or username based on the user type
            val userDetailsStr = if(currentPlaylist.loggedInUsing == AppConst.TYPE_CODES){
                currentPlaylist.activationCode
            }else{
                username
            }
            val userTypeStr: String = if(currentPlaylist.loggedInUsing == AppConst.TYPE_CODES){
                resources.getString(R.string.act_code)
            }else{
                resources.getString(R.string.username)
            }

            binding?.tvUsername?.text = userTypeStr
            binding?.username?.text = userDetailsStr
        }

        // The expiry is stored as a string of epoch seconds. An empty string means no expiry and
        // shows the "unlimited" text.
        val expiryDate = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_EXP_DATE, "") ?: ""

        if(expiryDate.isNotEmpty()){
            var expiry = -1

            try {
                // If parsing throws, expiry stays -1, so the formatted date comes from -1000 ms.
                expiry = Common.parseIntZero(expiryDate)
            }catch (e: Exception){}

            // Locale.US keeps month names in English regardless of the device locale.
            val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
            // 1000.toLong() makes the product a Long, so large second counts do not overflow Int.
            // For example, 1700000000 becomes 1700000000000 ms.
            val netDate = Date((expiry * 1000.toLong()))
            val expDate = sdf.format(netDate)

            binding?.expiryDate?.text = expDate
        }else{
            binding?.expiryDate?.text = resources.getString(R.string.unlimited)
        }

        // "0" maps to the "no" string and "1" to "yes". Any other stored value, including the
        // "N/A" default, is shown as-is.
        var isFreeAccountStr = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_IS_TRIAL, "N/A") ?: "N/A"
        binding?.isTrial?.text = if(isFreeAccountStr == "0"){
            getString(R.string.no)
        }else if(isFreeAccountStr == "1"){
            getString(R.string.yes)
        }else{
            isFreeAccountStr
        }

        // The connection counts are shown exactly as stored, with "N/A" when absent.
        binding?.activeConnections?.text = (loginSharedPreferences?.getString(AppConst.LOGIN_PREF_ACTIVE_CONS, "N/A") ?: "N/A")

        binding?.maxConnections?.text = (loginSharedPreferences?.getString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, "N/A") ?: "N/A")

        // btBack finishes the activity. The back handlers reach the same exit by calling
        // performClick on it.
        binding?.btBack?.setOnClickListener {
            finish()
        }

        AppConst.shouldAnimateFragmentOnResume = false

        // Registered last, after the views it uses are set up.
        handleBackPress()

    }

    private fun handleBackPress(){
        // API 33+ uses OnBackInvokedDispatcher, and older versions use a lifecycle-bound
        // OnBackPressedCallback. Both route to checkPopupMenuVisibility, so the first back press
        // closes an open popup instead of leaving the screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                checkPopupMenuVisibility()
            }
        }else{
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    checkPopupMenuVisibility()
                }})
        }
    }

    private fun checkPopupMenuVisibility(){
        // If a popup is showing, it is dismissed. Otherwise btBack is clicked, which finishes the
        // activity.
        if(popupWindow != null && popupWindow!!.isShowing){
            popupWindow!!.dismiss()
        }else{
            binding?.btBack?.performClick()
        }
    }

    //---profile menu handler methods---
    private fun checkStoragePermissions(){
        // API 33+ asks for READ_MEDIA_IMAGES through the multiple-permission launcher, and API 23
        // to 32 asks for READ_EXTERNAL_STORAGE. Below API 23 there are no runtime permissions, so
        // the chooser opens directly. Any exception is swallowed, and nothing opens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                //check if app can read image from external storage
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showFilesChooserDialog()
                    } else {
                        requestPermissionLauncherTiramisu.launch(arrayOf(Manifest.permission.READ_MEDIA_IMAGES))
                    }
                }else{
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showFilesChooserDialog()
                    } else {
                        requestPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                }
            }catch (e: Exception){}
        }else{
            showFilesChooserDialog()
        }
    }

    private fun showFilesChooserDialog(){
        // The activity is both the host and the selection listener, and currentPlaylist is passed
        // as the selected user. API 30+ uses chooseDirectoryNew, while older versions use
        // chooseDirectory with an empty first argument. Failures are swallowed.
        try {
            val fileChooserDialog = FilesChooserDialog(contextt = this, fileSelectedListenerFromDialog = this)

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileChooserDialog.chooseDirectoryNew("account-info", this.lifecycleScope, selectedUserOnLongClick = currentPlaylist)
            }else{
                fileChooserDialog.chooseDirectory("", "account-info", this.lifecycleScope, selectedUserOnLongClick = currentPlaylist)
            }
        }catch (e: Exception){}
    }

    /**
     * A nested class, not an inner one, so it cannot reach the activity's fields. It receives the
     * activity and the human-readable permission labels to list.
     */
    class CustomDialogPermissionsRequired(c: Activity, private val permissionList: ArrayList<String>) : Dialog(c) {
        private val c: Activity = c
        var tvTitle: TextView ?= null
        var tvMessage: TextView ?= null
        var tvInstructions: TextView ?= null
        var tvPositiveButton: TextView ?= null
        var tvNegativeButton: TextView ?= null

        var btnExit: LinearLayout ?= null
        var btnCancel: LinearLayout ?= null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The layout must provide every id looked up below and the tags "btn_exit" and
            // "btn_cancel" that the focus listener compares against.
            setContentView(R.layout.custom_layout_storage_permissions_required)

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvInstructions = findViewById(R.id.tv_instructions)

            tvTitle?.text = context.getString(R.string.permission_required)

            //Get all permissions in single string
            val sb = StringBuilder()
            // Each label becomes one "-> label" line ending in a newline. For example, ["A", "B"]
            // gives "-> A\n-> B\n", and an empty list gives an empty string.
            if(permissionList.isNotEmpty()){
                var cnt = 0
                for(permission in permissionList){
                    cnt++
                    sb.append("-> $permission")
                    sb.append("\n")
                }
            }


            // The builder is passed as a format argument, so its text fills the string resource's
            // placeholder.
            val message = context.getString(R.string.app_requires_below_permissions_to_read_photos_from_device, sb)
            // The fragments are joined into one HTML string with the app name inserted.
            // getTextSequenceFromHTML then turns the markup into styled text.
            val instructions = context.getString(R.string._1_open_tv_b_settings_b_br) +
                    context.getString(R.string._2_navigate_to_b_apps_b_br) +
                    context.getString(R.string._3_select_b) + context.getString(R.string.app_name) +".</b><br>" +
                    context.getString(R.string._4_navigate_to_b_permissions_b_br) +
                    context.getString(R.string._5_allow_required_permission_s)

            tvMessage?.text = message
            tvInstructions?.text = Common.getTextSequenceFromHTML(instructions)

            // Only the Cancel button is used. Exit is hidden, so only btnCancel gets the focus
            // listener and the initial focus.
            btnExit?.visibility = View.GONE

            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.requestFocus()

            btnCancel?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Chooses which label to recolour by the focused view's tag. On focus gain the label turns
         * white. On focus loss the theme colour is resolved again each time, because this nested
         * dialog has no access to the activity's cached value.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if(hasFocus){
                    try {
                        if(view != null && (view.tag == "btn_exit")){
                            tvPositiveButton?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }else if(view != null && (view.tag == "btn_cancel")) {
                            tvNegativeButton?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }}catch (e: Exception){}
                }else{
                    try {
                        val colorAccordingToTheme: Int

                        colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if(view != null && (view.tag == "btn_exit")){
                            tvPositiveButton?.setTextColor(colorAccordingToTheme)
                        }else if (view != null && (view.tag == "btn_cancel")){
                            tvNegativeButton?.setTextColor(colorAccordingToTheme)
                        }
                    }catch (e: Exception){}
                }
            }
        }
    }

    private fun setPlaylistIcon(){
        // The drawable is read before branching so that both fallback branches can use it. Each
        // branch calls recycle exactly once on the TypedArray.
        val customIcons = resources.obtainTypedArray(R.array.profile_icons)
        val selectedIcon = customIcons.getDrawable(drawablePositionInt)

        if(AppConst.ENABLE_PROFILE_PICTURE_FEATURE){
            // The picture file is looked up by username and user ID. Both caches are disabled in
            // Glide, so a replaced file at the same path is read again instead of being served
            // from cache.
            if(Common.checkPlaylistPictureFileExists(this, username, Common.getUserID(this)).isFileExists){
                binding?.ivProfileIcon?.visibility = View.GONE
                binding?.ivProfileImage?.visibility = View.VISIBLE
                customIcons.recycle()

                com.bumptech.glide.Glide.with(this).asBitmap().load(Common.checkPlaylistPictureFileExists(this, username, Common.getUserID(this)).filePath.path)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(object : RequestListener<Bitmap> {
                        // Both callbacks return false, which lets Glide carry on with its normal
                        // handling of failure and success.
                        override fun onLoadFailed(e: com.bumptech.glide.load.engine.GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: com.bumptech.glide.request.target.Target<Bitmap>?,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    .into(binding?.ivProfileImage!!)
            }else{
                // Uses the built-in icon at drawablePositionInt when the feature is on but no
                // picture file exists.
                binding?.ivProfileIcon?.visibility = View.VISIBLE
                binding?.ivProfileImage?.visibility = View.GONE
                binding?.ivProfileIcon?.setImageDrawable(selectedIcon)
                customIcons.recycle()
            }
        }else{
            binding?.ivProfileIcon?.visibility = View.VISIBLE
            binding?.ivProfileImage?.visibility = View.GONE
            binding?.ivProfileIcon?.setImageDrawable(selectedIcon)
            customIcons.recycle()
        }
    }

    private fun deletePlaylistPicture(username: String ?= null, userID: Int){
        // Does nothing for a null or empty username. The file lookup uses Common.getUserID(this).
        try {
            if(username != null && username.isNotEmpty()){
                //first retrieve the file
                if(Common.checkPlaylistPictureFileExists(this, username, Common.getUserID(this)).isFileExists) {
                    val file = Common.checkPlaylistPictureFileExists(this, username, Common.getUserID(this)).filePath

                    file.delete()
                    // Sets the shared change flag once the file has been deleted.
                    AppConst.shouldNotifyAboutPlaylistPictureChange = true

                    //update the playlist picture
                    Handler(Looper.getMainLooper()).postDelayed({
                        setPlaylistIcon()
                    }, 250)

                    // The success toast is shown once delete() has been called.
                    val message = getString(R.string.playlist_picture_removed_successfully)
                    Common.showLongToast(this, message)
                }
            }

        }catch (e: Exception){}
    }

    /**
     * Listener shared by both popup items. It tells them apart by the tags "update_playlist_pic"
     * and "remove_playlist_pic", which must match the popup layout. It uses the activity's cached
     * theme colour on focus loss.
     */
    inner class OnFocusChangeAccountListenerPopupMenuItems : View.OnFocusChangeListener{
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if(hasFocus){
                try {
                    if(view != null && (view.tag == "update_playlist_pic")){
                        updatePlaylistPicture?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }else if(view != null && (view.tag == "remove_playlist_pic")) {
                        removePlaylistPicture?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }}catch (e: Exception){}
            }else{
                try {
                    if(view != null && (view.tag == "update_playlist_pic")){
                        updatePlaylistPicture?.setTextColor(colorAccordingToTheme)
                    }else if (view != null && (view.tag == "remove_playlist_pic")){
                        removePlaylistPicture?.setTextColor(colorAccordingToTheme)
                    }}catch (e: Exception){}
            }
        }
    }
    //---end of profile menu handler methods---

    inner class OnFocusChangeAccountListener(private val view: View?): View.OnFocusChangeListener{
        /**
         * Reads the tag from the view passed to the constructor, not from v. Each tag maps to a
         * label, an icon, or both. Icons are recoloured with an SRC_IN colour filter, so only
         * their shape keeps the new colour.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val tag = view?.tag
            if(hasFocus){
                if(tag != null) {
                    if (tag == "bt_back") {
                        binding?.btBack?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }
                    else if (tag == "bt_more_options") {
                        binding?.ivMoreOptions?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                    else if (tag == "container_update_playlist_pic") {
                        binding?.tvEditPlaylistPic?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.ivEditPlaylistPic?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                    else if (tag == "container_delete_playlist_pic") {
                        binding?.tvRemovePlaylistPic?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.ivRemovePlaylistPic?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                }
            }else{
                if(tag != null) {
                    if (tag == "bt_back") {
                        binding?.btBack?.setTextColor(colorAccordingToTheme)
                    }
                    else if (tag == "bt_more_options") {
                        binding?.ivMoreOptions?.setColorFilter(colorAccordingToTheme, android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                    else if (tag == "container_update_playlist_pic") {
                        binding?.tvEditPlaylistPic?.setTextColor(colorAccordingToTheme)
                        binding?.ivEditPlaylistPic?.setColorFilter(colorAccordingToTheme, android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                    else if (tag == "container_delete_playlist_pic") {
                        binding?.tvRemovePlaylistPic?.setTextColor(colorAccordingToTheme)
                        binding?.ivRemovePlaylistPic?.setColorFilter(colorAccordingToTheme, android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                }
            }
        }
    }

    private fun setupFocusChangeListener(){
        binding?.apply {
            // Each view gets its own listener instance bound to that view, which is how the
            // listener finds the right tag.
            btBack?.onFocusChangeListener = OnFocusChangeAccountListener(view = btBack)
            btMoreOptions?.onFocusChangeListener = OnFocusChangeAccountListener(view = btMoreOptions)
            containerUpdatePlaylistPic?.onFocusChangeListener = OnFocusChangeAccountListener(view = containerUpdatePlaylistPic)
            containerDeletePlaylistPic?.onFocusChangeListener = OnFocusChangeAccountListener(view = containerDeletePlaylistPic)
        }
    }

    //---profile menu handler methods---
    private fun setupClickListeners(){
        // The popup is anchored to the button that was clicked.
        binding?.btMoreOptions?.setOnClickListener {
            showPopupMenu(it)
        }
    }

    //for custom popup menu dialog
    private fun showPopupMenu(anchorView: View){
        // A new PopupWindow and new item views are built on each call. The previous popupWindow
        // reference is simply replaced.
        val inflater = LayoutInflater.from(context)
        val popupMenuView: View = inflater.inflate(R.layout.custom_popup_menu_layout_multiuser_adapter, null)

        // The popup is focusable, so it can take key focus and D-pad navigation moves between its
        // items.
        popupWindow = PopupWindow(popupMenuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

        // Hides the shadow however the popup closes, whether by item click, back press or outside
        // touch.
        popupWindow!!.setOnDismissListener {
            hideShadowBehindPopupMenu()
        }

        loginUser = popupMenuView.findViewById(R.id.login_user)
        updatePlaylistPicture = popupMenuView.findViewById(R.id.update_playlist_pic)
        removePlaylistPicture = popupMenuView.findViewById(R.id.remove_playlist_pic)
        deleteUser = popupMenuView.findViewById(R.id.delete_user)

        loginUser?.visibility = View.GONE
        deleteUser?.visibility = View.GONE

        // Transparent background combined with isOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow!!.isOutsideTouchable = true

        //check if playlist picture is already set - show remove option if yes otherwise hide the option

        try {
            // The remove item appears only when the picture file exists and is a regular file. Any
            // exception hides it.
            if(Common.checkPlaylistPictureFileExists(this, username, Common.getUserID(this)).isFileExists && Common.checkPlaylistPictureFileExists(this, username, Common.getUserID(this)).filePath.isFile){
                removePlaylistPicture?.visibility = View.VISIBLE
            }else{
                removePlaylistPicture?.visibility = View.GONE
            }
        }catch (e: java.lang.Exception){
            removePlaylistPicture?.visibility = View.GONE
        }

        updatePlaylistPicture?.setOnClickListener {
            // The permission check runs before dismiss, so the chooser or the permission prompt
            // can open while the popup is still closing.
            checkStoragePermissions()
            shouldHideDialogShadow = false
            popupWindow?.dismiss()
        }
        removePlaylistPicture?.setOnClickListener {
            // Deletion happens before the popup is dismissed. The dismiss listener then hides the
            // shadow.
            deletePlaylistPicture(username = username, userID = Common.getUserID(this))
            shouldHideDialogShadow = true
            popupWindow?.dismiss()
        }

        updatePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        removePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()

        // The update item takes initial focus because it is the first visible item.
        updatePlaylistPicture?.requestFocus()

        //show menu
        val dp = 100F
        // 100 dp is converted to pixels using the screen density. At density 2.0 this gives 200
        // px, so the popup is shifted 200 px left of the anchor and 5 px down.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
        val xOffset = -(px.toInt())
        popupWindow?.showAsDropDown(anchorView, xOffset, 5, Gravity.CENTER)

        // The shadow is shown after the popup and hidden only by the popup's dismiss listener.
        showShadowBehindPopupMenu()
    }
    //---end of profile menu handler methods---

    private fun showShadowBehindPopupMenu(){
        // viewDialogShadow sits behind the popup. viewDialogShadow2 is used for the permission
        // dialog.
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    private fun hideShadowBehindPopupMenu(){
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    fun showShadowBehindDialog(){
        binding?.viewDialogShadow2?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog(){
        // Resets shouldHideDialogShadow to true along with hiding the dialog shadow.
        shouldHideDialogShadow = true
        binding?.viewDialogShadow2?.visibility = View.GONE
    }

    fun requestFocusOnThreeDots(){
        // Makes both buttons focusable again before moving focus to the three-dots button.
        binding?.btMoreOptions?.isFocusable = true
        binding?.btBack?.isFocusable = true
        binding?.btMoreOptions?.requestFocus()
    }

    private fun showPermissionsJustificationDialog(permissionList: ArrayList<String>){
        // The dismiss listener is attached right after show, and the shadow is removed when the
        // dialog closes, including through Cancel.
        val cdd = CustomDialogPermissionsRequired(this, permissionList)
        cdd.show()
        cdd.setOnDismissListener {
            hideShadowBehindDialog()
        }
        showShadowBehindDialog()
    }

    /**
     * Left empty. The file chooser's result does not update this screen through this callback.
     */
    override fun onFileSelectedFromDialog(file: File, filePath: String, fileName: String) {}

    /**
     * Delivered on the main thread by LocalBroadcastManager, so setPlaylistIcon can touch the
     * views directly. It also sets the shared change flag.
     */
    private val localBroadcastReceiverUpdatePlaylistPicture: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppConst.shouldNotifyAboutPlaylistPictureChange = true

            setPlaylistIcon()
        }
    }

    override fun onPause() {
        // The progress loader is dismissed when the screen leaves the foreground.
        super.onPause()
        try {
            Common.dismissProgressLoader()
        }catch (e: Exception){}
        try {
            //unregister localBroadcastListener
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiverUpdatePlaylistPicture)
        }catch (e: Exception){}
    }

    override fun onResume() {
        super.onResume()
        try {
            //register localBroadcastListener for playlist picture updates
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver((localBroadcastReceiverUpdatePlaylistPicture), IntentFilter("playlist_picture_updated_success"))
        }catch (e: Exception){}
    }
}
