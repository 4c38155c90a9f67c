/*
 * Drives the screen that lists saved playlists as user tiles: it themes the logo and background,
 * builds or refreshes the flexbox grid adapter, and runs the long-press popup menu with its login,
 * picture and delete actions. Control enters from the activity and adapter: initParams and
 * setAdapter set up the list, and initPopupMenuParams stores the chosen row, playlist and anchor
 * before createPopMenu opens the menu. Menu actions either open local dialogs, go through the
 * storage-permission flow to a file chooser, or send MultiUserActivityEvents through
 * eventCallback. Results return through verifyIfPlaylistDeletedSuccessfully and
 * playlistPictureDeletedSuccessfully, which close the dialogs and update the adapter. Each dialog
 * and the popup shows a shadow view while it is open and hides it again from its dismiss listener.
 */
package com.dalredor.megatvsapphiretvboxapp.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DefaultItemAnimator
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiUserAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMultiuserBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.MultiUserActivityEventsInterface
import com.dalredor.megatvsapphiretvboxapp.interfaces.MultiUserAdapterListener
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.MultiUserActivityEvents
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FilesChooserDialog
import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel
import java.lang.ref.WeakReference
import java.util.Random

/**
 * Keeps every constructor argument as a private property and also wraps context, binding and
 * activity in weak references; calls that must have a value fall back to ct or act. The property
 * initializers register activity result launchers, so an instance must be created before the
 * activity reaches STARTED, or the registration throws IllegalStateException.
 */
class MultiUserActivityHelper(
    private val ct: Context,
    private val bd: ActivityMultiuserBinding?,
    private val loginSharedPref: SharedPreferences,
    private val settingsSharedPref: SharedPreferences,
    private val listener: MultiUserAdapterListener,
    private val eventCallback: MultiUserActivityEventsInterface?,
    private val act: MultiUserActivity,
    private val lifecycleScope: LifecycleCoroutineScope

) {
    /**
     * Declared before the launcher properties, so activity.get() already returns the activity when
     * those initializers run.
     */
    private val context: WeakReference<Context> = WeakReference(ct)
    private val binding: WeakReference<ActivityMultiuserBinding?> = WeakReference(bd)
    private val activity: WeakReference<MultiUserActivity> = WeakReference(act)
    /**
     * Assigned only inside showPlaylistStatusDialog; its No button reads it on click, after the
     * assignment has happened.
     */
    private lateinit var playlistStatusDialog: AlertDialog
    var adapterMultiUser: MultiUserAdapter? = null
    private var customDialogDeleteUser: CustomDialogDeleteUser? = null
    private var customDialogPlaylistDeletionError: CustomDialogPlaylistDeletionError? = null
    /**
     * Row index of the tile whose menu was opened last; verifyIfPlaylistDeletedSuccessfully passes
     * it to the adapter to remove that row.
     */
    private var position = 0
    /**
     * Stays null until initPopupMenuParams runs, so the picture, delete and file chooser actions
     * do nothing before then, and deletePlaylist sends a null playlist.
     */
    private var playlist: WeakReference<MultiUserDBModel>? = null
    private var popupWindow: PopupWindow? = null
    var progressDialog: CustomDialogProgressLoader? = null
    var loginUser: TextView? = null
    var updatePlaylistPicture: TextView? = null
    var removePlaylistPicture: TextView? = null
    var deleteUser: TextView? = null
    private var viewToAnchor: WeakReference<View?>? = null
    private var calledFrom: String = ""
    /**
     * Both colors stay 0, a fully transparent color, until initParams fills them in, so the focus
     * listeners need initParams to have run first.
     */
    private var colorAccordingToTheme: Int = 0
    private var whiteColor: Int = 0
    /**
     * Sent to updateDataSet on refresh so the adapter can keep the last selected tile.
     */
    var selectedItemPosition: Int = 0
    private var holder: WeakReference<MultiUserAdapter.ViewHolder>? = null


    /**
     * Run once during screen setup, before setAdapter and before any popup or dialog uses the text
     * colors.
     */
    fun initParams(){
        setLogoAsLightDarkTheme(Common.getNightMode(context.get() ?: ct))
        getRandomNumber()
        // Stops the list from taking part in nested scrolling with its parent layout.
        binding.get()?.rvMultiuser?.isNestedScrollingEnabled = false
        context.get()?.let{
            colorAccordingToTheme = Common.getColorAccordingToTheme(it, R.attr.text_color)
            whiteColor = ResourcesCompat.getColor(it.resources, R.color.white, null)
        }
    }

    /**
     * Must run before createPopMenu, because the menu's click handlers read holder, playlist and
     * viewToAnchor from these fields rather than from arguments.
     */
    fun initPopupMenuParams(holder: MultiUserAdapter.ViewHolder, position: Int, playlist: MultiUserDBModel, viewToAnchor: View?, calledFrom: String) {
        this.holder = WeakReference(holder)
        this.position = position
        this.playlist = WeakReference(playlist)
        this.viewToAnchor = WeakReference(viewToAnchor)
        this.calledFrom = calledFrom
        // selectedItemPosition is public and copies position, so the activity can read the current
        // selection.
        this.selectedItemPosition = position
    }

    /**
     * Night mode shows logo_multi_user_import_screen and day mode shows the _dark variant; a
     * failure here is ignored so the background steps still run.
     */
    private fun setLogoAsLightDarkTheme(nightMode: Boolean) {
        try {
            if(nightMode){
                binding.get()?.ivLogo?.setImageResource(R.drawable.logo_multi_user_import_screen)
            }
            else{
                binding.get()?.ivLogo?.setImageResource(R.drawable.logo_multi_user_import_screen_dark)
            }
        }
        catch (ex: Exception){}
        // Two global switches in AppConst: the first gives the container the custom background,
        // the second hides the color overlay when the color picker effect is off.
        if (AppConst.useCustomAppBackgrounds) {
            binding.get()?.clMainContainer?.setBackgroundResource(R.drawable.custom_bg)
        }
        if (!AppConst.useColorPickerEffect) {
            binding.get()?.backgroundOverlay?.visibility = View.GONE
        }
    }

    /**
     * Takes the count reported after a deletion attempt: 0 is success and any other value is
     * failure. Any loader, confirmation or error dialog still showing is closed first, so only the
     * result of this attempt stays on screen.
     */
    fun verifyIfPlaylistDeletedSuccessfully(count: Int){
        activity.get()?.let{activity->
            dismissProgressLoader()
            customDialogDeleteUser?.let{
                if(it.isShowing) it.dismiss()
            }

            customDialogPlaylistDeletionError?.let{
                if(it.isShowing) it.dismiss()
            }

            // On success the adapter is told after 1000 ms, so the closing dialogs finish first;
            // the playlist name is read through the weak reference and may be null.
            if(count == 0){
                Handler(Looper.getMainLooper()).postDelayed({
                    adapterMultiUser?.notifyPlaylistDeleted(position, playlist?.get()?.name)
                    hideShadowBehindDialog()
                }, 1000)
            }
            else{
                // The error dialog is not cancelable, so it closes only through its own buttons,
                // and its dismiss listener removes the shadow.
                if(customDialogPlaylistDeletionError == null || customDialogPlaylistDeletionError?.isShowing == false){
                    customDialogPlaylistDeletionError = CustomDialogPlaylistDeletionError(activity)
                    customDialogPlaylistDeletionError?.setCanceledOnTouchOutside(false)
                    customDialogPlaylistDeletionError?.setCancelable(false)
                    customDialogPlaylistDeletionError?.show()
                    customDialogPlaylistDeletionError?.setOnDismissListener { hideShadowBehindDialog() }
                    showShadowBehindDialog()
                }else{
                    hideShadowBehindDialog()
                }
            }
        }
    }

    /**
     * Safe to call when no loader was ever created; exceptions from dismiss are swallowed.
     */
    fun dismissProgressLoader(){
        try {
            progressDialog?.let {
                if(it.isShowing){
                    it.dismiss()
                }
            }
        }
        catch (ex:Exception){}
    }

    /**
     * Used on API 33 and up, where READ_MEDIA_IMAGES replaces the storage permission. A null
     * result map, a missing key or a failed cast all count as denied.
     */
    private val requestPermissionLauncherTiramisu = activity.get()?.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { isGranted ->
        val isPermissionAllowed = try {
            if (isGranted != null && isGranted[Manifest.permission.READ_MEDIA_IMAGES] != null) {
                isGranted[Manifest.permission.READ_MEDIA_IMAGES] as Boolean
            } else {
                false
            }
        } catch (ex: Exception) {
            false
        }
        // Granted goes straight to the file chooser. Denied shows the justification dialog listing
        // the localized "photos" name.
        if (isPermissionAllowed) {
           showFilesChooserDialog()
        } else {
            val permissionToRequest = ArrayList<String>()
            // The true and false rationale branches both open the justification dialog; the toast
            // branch runs only when the activity reference is gone, because both comparisons with
            // null are false.
            if (activity.get()?.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) == true) {
                permissionToRequest.add(
                    activity.get()?.getString(R.string.photos) ?: ""
                )
                showPermissionsJustificationDialog(permissionToRequest)
            } else if (activity.get()?.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) == false) {
                permissionToRequest.add(
                    activity.get()?.getString(R.string.photos) ?: ""
                )
                showPermissionsJustificationDialog(permissionToRequest)
            } else {
                context.get()?.let {
                    Common.showLongToast(it, it.getString(R.string.storage_permissions_required))
                }
            }
        }
    }


    /**
     * Used on API 23 to 32 with READ_EXTERNAL_STORAGE, and follows the same branches as the API 33
     * launcher, listing "files and media" instead of photos.
     */
    private val requestPermissionLauncher =
        activity.get()?.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                showFilesChooserDialog()
            } else {
                val permissionToRequest = ArrayList<String>()
                if (activity.get()?.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) == true) {
                    permissionToRequest.add(
                        activity.get()?.getString(R.string.files_and_media) ?: ""
                    )
                    showPermissionsJustificationDialog(permissionToRequest)
                } else if (activity.get()?.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) == false) {
                    permissionToRequest.add(
                        activity.get()?.getString(R.string.files_and_media) ?: ""
                    )
                    showPermissionsJustificationDialog(permissionToRequest)
                } else {
                    context.get()?.let {
                        Common.showLongToast(it, it.getString(R.string.storage_permissions_required))
                    }
                }
            }
        }

    /**
     * Shows the shadow after the dialog is displayed; the dismiss listener hides it again.
     */
    private fun showPermissionsJustificationDialog(permissionList: ArrayList<String>) {
        activity.get()?.let {
            val dialog: Dialog = CustomDialogPermissionsRequired(it, permissionList)
            dialog.show()
            dialog.setOnDismissListener {
                hideShadowBehindDialog()
            }
            showShadowBehindDialog()
        }
    }

    /**
     * Needs both the activity and the selected playlist; if either is missing nothing opens.
     * Exceptions from building or opening the chooser are dropped.
     */
    private fun showFilesChooserDialog() {
        try {
            activity.get()?.let { act ->
                playlist?.get()?.let { pl ->
                    val filesDialog = FilesChooserDialog(act, act)
                    // On API 30 and up the newer directory chooser is used; older versions call
                    // chooseDirectory with an empty first argument. Both get the "multi-user" tag,
                    // the lifecycle scope and the playlist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        filesDialog.chooseDirectoryNew("multi-user", lifecycleScope, pl)
                    } else {
                        filesDialog.chooseDirectory("", "multi-user", lifecycleScope, pl)
                    }
                }
            }
        }
        catch (ex: Exception){}
    }

    /**
     * Creates a new loader on every call and overwrites progressDialog without dismissing the
     * previous one, so a second call before dismissProgressLoader leaves the first loader
     * unreachable. It can't be cancelled by touch or by the back key, so dismissProgressLoader is
     * the only way to close it.
     */
    fun showProgressLoader(message:String){
            try{
            progressDialog = CustomDialogProgressLoader(activity.get() ?:act, message)
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
                // Swallow the back key so the loader cannot be dismissed
                progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(dialog: DialogInterface?, keycode: Int, event: KeyEvent?): Boolean {
                        return if (keycode == KeyEvent.KEYCODE_BACK) {
                            true
                        } else {
                            false
                        }
                    }
                })
            }
            catch(ex:Exception){}
    }

    /**
     * viewDialogShadow sits behind dialogs, while viewDialogShadow2 serves only the popup menu, so
     * the two can be shown and hidden independently.
     */
    fun showShadowBehindDialog(){
        binding.get()?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog(){
        binding.get()?.viewDialogShadow?.visibility = View.GONE
    }

    fun hideShadowBehindPopupMenu(){
        binding.get()?.viewDialogShadow2?.visibility = View.GONE
    }


    fun showShadowBehindPopupMenu(){
        binding.get()?.viewDialogShadow2?.visibility = View.VISIBLE
    }

    /**
     * Takes a string resource id and resolves it through the weak context; nothing is shown once
     * the context is gone.
     */
    fun showToast(messageRes:Int){
        context.get()?.let {
            val msgStr = it.getString(messageRes)
            Common.showToast(it,msgStr)
        }
     }

    /**
     * A null username becomes an empty string before the event is sent; the activity answers by
     * calling playlistPictureDeletedSuccessfully.
     */
    private fun deletePlaylistPicture(username: String?) {
        eventCallback?.onEvent(MultiUserActivityEvents.CheckAndDeletePlaylistPictureIfExists(username ?: ""))
    }

    /**
     * Asks for a non-first-time adapter refresh tagged "delete", which setAdapter turns into the
     * removed-picture toast, then closes the popup menu left open by the remove click.
     */
    fun playlistPictureDeletedSuccessfully() {
        eventCallback?.onEvent(MultiUserActivityEvents.refreshAdapter(false, "delete"))
        popupWindow?.dismiss()
    }


    /**
     * Saves login settings for the chosen playlist. The codes type is matched ignoring case, turns
     * on CODE_ACTIVATOR, stores the activation code and sets the app type to TYPE_API instead of
     * the playlist's own type.
     */
    fun selectedLoginTypeInAdapter(action: MultiUserViewModel.UiEvent.SelectedLoginType, calledFrom: String) {
        if (action.playlist.loggedInUsing.equals(AppConst.TYPE_CODES, ignoreCase = true)) {
            AppConst.CODE_ACTIVATOR = true
            loginSharedPref.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CODE, action.playlist.activationCode)?.apply()
            context.get()?.let {
                Common.setCurrentAPPType(AppConst.TYPE_API, it)
            }
        }
        else if (action.playlist.loggedInUsing == AppConst.TYPE_ONESTREAM_API) {
                loginSharedPref.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL, action.playlist.magportal)?.apply()
                AppConst.CODE_ACTIVATOR = false
                context.get()?.let {
                    Common.setCurrentAPPType(action.playlist.loggedInUsing, it)
                }
            }
        else{
            AppConst.CODE_ACTIVATOR = false
            context.get()?.let {
                Common.setCurrentAPPType(action.playlist.loggedInUsing, it)
            }
        }

        // A long press only switches the type settings; any other caller also saves username,
        // password and the MAG portal URL, each through its own editor and apply.
        if(calledFrom != "onLongClick"){
            loginSharedPref.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, action.playlist.username)?.apply()
            loginSharedPref.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, action.playlist.password)?.apply()
            loginSharedPref.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, action.playlist.magportal)?.apply()
        }
    }

    /**
     * With isFirstTime the adapter and layout manager are built and the method returns, so the
     * "delete" toast never appears on a first call. Later calls only refresh an adapter that
     * already has at least one item.
     */
    fun setAdapter(multiuserList: ArrayList<MultiUserDBModel>, isFirstTime: Boolean, calledFrom: String) {
        if (isFirstTime) {
            try {
                context.get()?.let { context ->
                    binding.get()?.let { binding ->
                        adapterMultiUser =
                            MultiUserAdapter(
                                context,
                                multiuserList,
                                binding.clMainContainer,
                                binding.ivLogo,
                                loginSharedPref,
                                listener
                            )
                        // Centered, wrapping rows let the tiles flow left to right and wrap onto
                        // new lines.
                        val layoutManager = FlexboxLayoutManager(context)
                        layoutManager.justifyContent = JustifyContent.CENTER
                        layoutManager.alignItems = AlignItems.CENTER
                        layoutManager.flexDirection = FlexDirection.ROW
                        layoutManager.flexWrap = FlexWrap.WRAP
                        binding.rvMultiuser.layoutManager = layoutManager
                        binding.rvMultiuser.itemAnimator = DefaultItemAnimator()
                        binding.rvMultiuser.adapter = adapterMultiUser
                    }
                }
            } catch (ex: Exception) {
            }
            return
        } else {
            // An empty or missing adapter is left as it is, so a list that starts empty is never
            // filled by a later refresh.
            if (adapterMultiUser != null && (adapterMultiUser?.itemCount ?: 0) > 0) {
                adapterMultiUser?.updateDataSet(multiuserList, selectedItemPosition)
            }
        }

        // "delete" matches the tag sent by playlistPictureDeletedSuccessfully.
        if (calledFrom == "delete") {
            context.get()?.let {
                Common.showLongToast(it, it.getString(R.string.playlist_picture_removed_successfully))
            }
        }
    }

    /**
     * nextInt(8378600) returns 0 to 8378599, so after adding 10000 the stored string lies between
     * 10000 and 8388599; for example a draw of 0 gives "10000".
     */
    private fun getRandomNumber() {
        val rn = Random()
        val answer: Int = rn.nextInt(8378600) + 10000
        Common.randomNumber = answer.toString()
    }


    /**
     * Not cancelable by back key or outside touch, so the user must use one of its two buttons.
     */
    fun showNoContentAvailableDialog(){
        activity.get()?.let {
            val dialog: Dialog = CustomDialogNoContentAvailable(it)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
            dialog.setOnDismissListener {
                hideShadowBehindDialog()
            }
            showShadowBehindDialog()
        }
    }

    /**
     * The argument is compared with the literal string "true"; any other value, including "True",
     * hides the remove-picture item.
     */
    @SuppressLint("RestrictedApi")
    fun createPopMenu(isPlaylistPictureAlreadyUpdatedForThisUser: String) {
        context.get()?.let {
            val inflater = LayoutInflater.from(it)
            val popupView = inflater.inflate(R.layout.custom_popup_menu_layout_multiuser_adapter, null)
            // The window is focusable, so D-pad focus moves into the menu items rather than
            // staying on the list.
            popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow?.setOnDismissListener { hideShadowBehindPopupMenu() }
            loginUser = popupView.findViewById(R.id.login_user)
            updatePlaylistPicture = popupView.findViewById(R.id.update_playlist_pic)
            removePlaylistPicture = popupView.findViewById(R.id.remove_playlist_pic)
            deleteUser = popupView.findViewById(R.id.delete_user)
            // A transparent background together with isOutsideTouchable lets a tap outside close
            // the window without drawing a frame of its own.
            popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow?.isOutsideTouchable = true
            updatePlaylistPicture?.visibility = if(AppConst.ENABLE_PROFILE_PICTURE_FEATURE) View.VISIBLE else View.GONE
            removePlaylistPicture?.visibility = if(AppConst.ENABLE_PROFILE_PICTURE_FEATURE) View.VISIBLE else View.GONE
            // This assignment replaces the one above it, so the remove item's visibility depends
            // only on the string flag, not on ENABLE_PROFILE_PICTURE_FEATURE.
            removePlaylistPicture?.visibility = if(isPlaylistPictureAlreadyUpdatedForThisUser == "true") View.VISIBLE else View.GONE
            loginUser?.setOnClickListener {
                // Login reuses the tile's own click handling by clicking its container, so this
                // path behaves the same as a normal tap.
                holder?.get()?.clContainer?.performClick()
                popupWindow?.dismiss()
            }

            updatePlaylistPicture?.setOnClickListener {
                checkStoragePermissions()
                popupWindow?.dismiss()
            }

            // Unlike the other items, the menu stays open here; playlistPictureDeletedSuccessfully
            // dismisses it once the picture is gone.
            removePlaylistPicture?.setOnClickListener {
                deletePlaylistPicture(playlist?.get()?.username)
            }

            // The confirmation opens only when both the activity and the playlist are still
            // reachable; the menu closes either way.
            deleteUser?.setOnClickListener {
                activity.get()?.let{ act->
                    playlist?.get()?.let {
                    showDeleteUserDialog(act)
                }
             }
                popupWindow?.dismiss()
            }

            // Each item gets its own listener instance; the item's tag decides which label changes
            // color.
            loginUser?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
            updatePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
            removePlaylistPicture?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
            deleteUser?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
            loginUser?.requestFocus()
            // Anchored to the view stored by initPopupMenuParams and centered under it; the menu
            // shadow is shown afterwards and hidden by the dismiss listener.
            popupWindow?.showAsDropDown(viewToAnchor?.get(), 0, 0, Gravity.CENTER)
            showShadowBehindPopupMenu()
        }
    }

    /**
     * The instance is kept in customDialogDeleteUser so verifyIfPlaylistDeletedSuccessfully can
     * close it once the result arrives.
     */
    private fun showDeleteUserDialog(activity:Activity) {
        customDialogDeleteUser = CustomDialogDeleteUser(activity)
        customDialogDeleteUser?.setCancelable(false)
        customDialogDeleteUser?.setCanceledOnTouchOutside(false)
        customDialogDeleteUser?.show()
        showShadowBehindDialog()
        customDialogDeleteUser?.setOnDismissListener {
            hideShadowBehindDialog()
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the chooser opens at once. API 33
     * and up checks READ_MEDIA_IMAGES, and API 23 to 32 checks READ_EXTERNAL_STORAGE; if it is
     * missing, the matching launcher asks the user.
     */
    private fun checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.get()?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        if (ContextCompat.checkSelfPermission(it, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                          showFilesChooserDialog()
                        } else {
                            try {
                                requestPermissionLauncherTiramisu?.launch(arrayOf(Manifest.permission.READ_MEDIA_IMAGES))
                            } catch (ex: Exception) {
                            }
                        }
                    } catch (ex: Exception) {
                    }
                } else {
                    try {
                        if (ContextCompat.checkSelfPermission(
                                it,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            showFilesChooserDialog()
                        } else {
                            requestPermissionLauncher?.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    } catch (ex: Exception) {
                    }
                }
            }
        } else {
            showFilesChooserDialog()
        }
    }

    /**
     * Posted to the main looper so callers on any thread can use it. Reuses the exit-app layout
     * with the Yes button hidden, leaving only No to close the dialog.
     */
    fun showPlaylistStatusDialog(playlistStatus: String?) {
        Handler(Looper.getMainLooper()).post {
            try {
                val inflater = LayoutInflater.from(context.get() ?: ct)
                val view: View = inflater.inflate(R.layout.custom_layout_exit_app, null)
                val btnYes: LinearLayout? = view.findViewById(R.id.btn_exit)
                val btnNo: LinearLayout? = view.findViewById(R.id.btn_cancel)
                val containerTop: TextView? = view.findViewById(R.id.container_top)
                containerTop?.let {
                    containerTop.text = context.get()?.getString(R.string.authorization_failed)
                }
                val tvExitApp: TextView? = view.findViewById(R.id.title_exit_app)
                // With a null or empty status the layout's default message text stays.
                if (!playlistStatus.isNullOrEmpty()) {
                    tvExitApp?.let {
                        tvExitApp.text = context.get()?.resources?.getString(
                            R.string.you_account_status_is,
                            playlistStatus
                        )
                    }
                }
                btnYes?.let {
                    it.visibility = View.GONE
                }
                btnNo?.let {
                    it.visibility = View.VISIBLE
                }
                btnNo?.setOnClickListener {
                    if (playlistStatusDialog.isShowing) {
                        playlistStatusDialog.dismiss()
                    }
                }
                btnNo?.requestFocus()
                // Not cancelable, so the back key does not close it and the No button is the only
                // way out.
                val builder1: AlertDialog.Builder = AlertDialog.Builder(context.get() ?: ct)
                builder1.setCancelable(false)
                builder1.setView(view)
                playlistStatusDialog = builder1.create()
                (playlistStatusDialog).show()
            } catch (ex: Exception) {
            }

        }
    }

    /**
     * Both navigation methods finish this activity after starting the next one, so back does not
     * return here.
     */
    fun proceedToImportActivity() {
        activity.get()?.let {
            val intent = Intent(it, ImportDataActivity::class.java)
            it.startActivity(intent)
            it.finish()
        }
    }

    fun proceedToLoginActivity() {
        activity.get()?.let{
            val intent = Intent(it, LoginActivity::class.java)
            it.startActivity(intent)
            it.finish()
        }
    }

    /**
     * Waits 200 ms, then clears the loader and shadow, opens the dashboard as a fresh instance
     * with no transition animation and finishes this screen.
     */
    fun proceedToDashboard() {
        Handler(Looper.getMainLooper()).postDelayed({
            dismissProgressLoader()
            hideShadowBehindDialog()
            activity.get()?.let {
                Common.startDashboardAsFreshInstance(it, false)
                it.overridePendingTransition( 0, 0)
                it.finish()
            }
        },  200)
    }

    /**
     * Shows the loader first, then sends the delete event for the stored playlist, which may be
     * null; the outcome comes back through verifyIfPlaylistDeletedSuccessfully.
     */
    private fun deletePlaylist() {
        context.get()?.let{
            showProgressLoader(it.getString(R.string.deleting_playlist))
        }
        eventCallback?.onEvent(MultiUserActivityEvents.OnDeletePlaylistClicked(playlist?.get()))
    }

    /**
     * Tells the user there are no playlists. Retry goes to the import screen through the adapter
     * listener, and the other button, relabelled Cancel, only closes the dialog.
     */
    inner class CustomDialogNoContentAvailable(context: Activity) : Dialog(context) {
        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvLogout: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        /**
         * Hides Dialog's own context property inside this class, so the getString calls below go
         * through the activity that was passed in.
         */
        private val context: Activity
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvLogout?.let{
                tvLogout?.text = context.getString(R.string.cancel)
            }
            tvMessage?.let{
                tvMessage?.text = context.getString(R.string.need_todownload_playlists)
            }
            tvTitle?.let{
                tvTitle?.text = context.getString(R.string.playlist_is_empty)
            }
            btnRetry?.requestFocus()
            btnRetry?.setOnClickListener {
                dismiss()
                listener.proceedToImportScreen()
            }

            btnLogout?.setOnClickListener {
                dismiss()
            }
        }
        init {
            this.context = context
        }
    }

    /**
     * Confirmation shown from the popup menu's delete item; it reuses the exit-app layout with
     * delete texts.
     */
    inner class CustomDialogDeleteUser(c1: Activity) : Dialog(c1) {
        private val c: Activity
        private var btnNo: LinearLayout? = null
        private var btnYes: LinearLayout? = null
        private var dialogTitle: TextView? = null
        private var dialogMessage: TextView? = null
        private var tvPositiveButton: TextView? = null
        private var tvNegativeButton: TextView? = null
        /**
         * Colors the button labels by the tag of the focused button: white when it gains focus and
         * the theme text color when it loses it.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if ((v?.tag ?: "") == "btn_exit") {
                            tvPositiveButton?.setTextColor(ResourcesCompat.getColor(this@CustomDialogDeleteUser.context.resources, R.color.white, null))
                        } else if ((v?.tag ?: "") == "btn_cancel") {
                            tvNegativeButton?.setTextColor(ResourcesCompat.getColor(this@CustomDialogDeleteUser.context.resources, R.color.white, null))
                        }
                    } catch (ex: Exception) {
                    }
                } else {
                    try {
                        if ((v?.tag ?: "") == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorAccordingToTheme)
                        } else if ((v?.tag ?: "") == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorAccordingToTheme)
                        }
                    } catch (ex: Exception) {
                    }
                }
            }
        }


        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            btnYes = findViewById(R.id.btn_exit)
            btnNo = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            dialogMessage = findViewById(R.id.title_exit_app)
            dialogTitle = findViewById(R.id.container_top)
            btnYes?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnNo?.onFocusChangeListener = OnFocusChangeAccountListener()
            dialogMessage?.text = context.resources.getString(R.string.delete_message)
            tvPositiveButton?.text = context.resources.getString(R.string.yes)
            tvNegativeButton?.text = context.resources.getString(R.string.no)
            dialogTitle?.text  = context.getString(R.string.delete_playlist)
            btnYes?.requestFocus()
            // The dialog stays open after Yes; verifyIfPlaylistDeletedSuccessfully closes it once
            // the deletion result arrives.
            btnYes?.setOnClickListener {
                try {
                   deletePlaylist()
                }
                catch (ex: Exception){
                }
            }
            // Hides the shadow directly before dismissing, and the dismiss listener hides it
            // again.
            btnNo?.setOnClickListener {
                hideShadowBehindDialog()
                dismiss()
            }
        }

        init {
            c = c1
        }
    }

    /**
     * Shown after a failed deletion. Retry closes it and runs deletePlaylist again for the same
     * stored playlist and row, which repeats the loader and event cycle.
     */
    inner class CustomDialogPlaylistDeletionError(context: Activity) : Dialog(context) {
        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvLogout: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        private val context: Activity
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvLogout?.let{
                tvLogout?.text = "Cancel"
            }
            tvMessage?.let{
                tvMessage?.text = "Unable to delete the playlist. Do you want to retry again?"
            }
            tvTitle?.let{
                tvTitle?.text = "Error"
            }
            btnRetry?.requestFocus()
            btnRetry?.setOnClickListener {
                dismiss()
                deletePlaylist()
            }

            btnLogout?.setOnClickListener {
                dismiss()
            }
        }
        init {
            this.context = context
        }
    }

     /**
      * A nested class, not inner, so it can't reach the helper's fields and gets everything it
      * needs through the constructor.
      */
     class CustomDialogProgressLoader(activity: Activity,val message:String) : Dialog(activity) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val progressMessage: TextView = findViewById(R.id.progress_message)
            // The layout's default text stays when message is empty; any non-empty message
            // replaces it.
            if(message.isNotEmpty() || message != ""){
                progressMessage.text = message
            }
        }
    }

    /**
     * Menu label colors follow focus: white while focused, the theme text color otherwise. The
     * login item also has to be a TextView, while the other three are matched by tag alone.
     */
    inner class OnFocusChangeAccountListenerPopupMenuItems : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (v != null && v.tag != null) {
                        if (v is TextView && v.tag == "login_user") {
                            loginUser?.setTextColor(whiteColor)
                        }
                        else if(v.tag == "update_playlist_pic"){
                            updatePlaylistPicture?.setTextColor(whiteColor)
                        }
                        else if(v.tag == "remove_playlist_pic"){
                            removePlaylistPicture?.setTextColor(whiteColor)
                        }
                        else if(v.tag == "delete_user"){
                            deleteUser?.setTextColor(whiteColor)
                        }
                    }
                } catch (ex: Exception) {
                }
            } else {
                try {
                    if (v != null && v.tag != null) {
                        if (v is TextView && v.tag == "login_user") {
                            loginUser?.setTextColor(colorAccordingToTheme)
                        }
                        else if(v.tag == "update_playlist_pic"){
                            updatePlaylistPicture?.setTextColor(colorAccordingToTheme)
                        }
                        else if(v.tag == "remove_playlist_pic"){
                            removePlaylistPicture?.setTextColor(colorAccordingToTheme)
                        }
                        else if(v.tag == "delete_user"){
                            deleteUser?.setTextColor(colorAccordingToTheme)
                        }
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Explains why access was denied and how to grant it in the system settings; the positive
     * button is hidden, so Cancel is the only action.
     */
    inner class CustomDialogPermissionsRequired(private val act: Activity, private val permissionList: ArrayList<String>) : Dialog(act) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvInstructions: TextView? = null
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_storage_permissions_required)
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvInstructions = findViewById(R.id.tv_instructions)
            tvTitle?.text = context.getString(R.string.permission_required)
            // Each permission name becomes one line prefixed with an arrow, so the list [x] yields
            // "-> x" followed by a newline.
            val msg = act.getString(R.string.app_requires_below_permissions_to_read_photos_from_device, StringBuilder().apply {
                if (permissionList.isNotEmpty()) {
                    permissionList.forEachIndexed { _ , name ->
                        append("-> $name")
                        append("\n")
                    }
                }
            })
            // The instruction steps are HTML string fragments joined with the app name and
            // converted to styled text by Common.getTextSequenceFromHTML.
            val instructions = "${act.getString(R.string._1_open_tv_b_settings_b_br)}${act.getString(R.string._2_navigate_to_b_apps_b_br)}${act.getString(R.string._3_select_b)}${
                act.getString(R.string.app_name)}.</b><br>${act.getString(R.string._4_navigate_to_b_permissions_b_br)}${act.getString(R.string._5_allow_required_permission_s)}"
            tvMessage?.text = msg
            tvInstructions?.text = Common.getTextSequenceFromHTML(instructions)
            btnExit?.visibility = View.GONE
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.requestFocus()
            btnCancel?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Same tag-based coloring as the delete dialog's listener, but using the helper's cached
         * white color instead of resolving it again.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if ((v?.tag ?: "") == "btn_exit") {
                            tvPositiveButton?.setTextColor(whiteColor)
                        } else if ((v?.tag ?: "") == "btn_cancel") {
                            tvNegativeButton?.setTextColor(whiteColor)
                        }
                    } catch (ex: Exception) {
                    }
                } else {
                    try {
                        if ((v?.tag ?: "") == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorAccordingToTheme)
                        } else if ((v?.tag ?: "") == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorAccordingToTheme)
                        }
                    } catch (ex: Exception) {
                    }
                }
            }
        }
    }
}
