/*
 * Lists VPN server profiles in a RecyclerView and turns clicks into VPN launches or profile edits.
 * Tapping a row starts LaunchVPN with the ServerListModel serialized into the intent, unless the
 * profile needs credentials and has none, in which case the credentials dialog opens first.
 * Long-pressing a row opens a popup with edit and delete actions, which open the credentials
 * dialog or the delete dialog. The list passed to the constructor is the same instance the dialogs
 * read and change, so saved credentials land on the adapter's own items. Each popup and dialog
 * asks a hosting VPNProfileActivity to show its shadow, and hides it again on dismiss.
 */
package com.dalredor.megatvsapphiretvboxapp.vpn.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.LaunchVPN
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.VPNProfileActivity
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel

import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import java.io.File
import java.util.Locale

/**
 * The context is expected to be an Activity, and usually a VPNProfileActivity. The dialogs cast it
 * to those types, and the shadow calls only run when it is one. The database is used for
 * credential updates and for row deletion.
 */
class VpnProfileAdapter(
    private val context: Context?,
    private val VPNProfileList: ArrayList<ServerListModel>?,
    private val vpnProfileDatabase: VPNProfileDatabase?
) : RecyclerView.Adapter<VpnProfileAdapter.ViewHolder>() {

    var type = ""
    /**
     * Reassigned each time popmenu runs, so the popup focus listener always recolors the items of
     * the most recent popup.
     */
    var deleteProfile: TextView? = null
    var editProfile: TextView? = null
    /**
     * Resolved once from the text_color theme attribute when the adapter is built. It is used as
     * the unfocused color for row text, icon tint and popup and dialog labels.
     */
    val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
    /**
     * Holds the latest delete dialog; a new instance is created on every delete request.
     */
    private var customDialogDeleteProfile: CustomDialogDeleteProfile? = null

   /**
    * Called only after a deleted profile matched a stored OpenVPN profile. It tears down the
    * running connection through Common.
    */
   private fun disconnectVPN() {

        Common.disconnectVPNIfRunning(context)
    }

    /**
     * Builds a popup anchored under the pressed row. Its two items hand off to the credentials
     * dialog in edit mode or to the delete dialog, both with the same name, list and position.
     */
    private fun popmenu(
        isAuthRequired: String?,
        holder: ViewHolder,
        serverName: String?,
        serverListModel: ArrayList<ServerListModel>?,
        position: Int
    ) {
        // Stays true when the popup closes without a choice, so the dismiss listener removes the
        // shadow. Choosing an item sets it to false, because the dialog that opens next keeps the
        // shadow and removes it itself on its own dismiss.
        var shadowFlag = true
        // Inflated without a parent; the popup's WRAP_CONTENT parameters decide its size.
        val v = LayoutInflater.from(context).inflate(R.layout.custom_popup_vpn_profile_adapter, null)
        // The last argument makes the popup focusable, so D-pad keys go to its items instead of
        // the list underneath.
        val window = PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)


        window.setOnDismissListener {
            if (shadowFlag) {
                try {
                    if (context != null) {
                        if (context is VPNProfileActivity) {
                            (context as VPNProfileActivity).hideShadowBehindDialog()
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }

        // Accessing popup items
        editProfile = v.findViewById(R.id.edit_profile)
        deleteProfile = v.findViewById(R.id.delete_user)

        // A background drawable is needed, together with isOutsideTouchable, for a touch outside
        // the popup to dismiss it.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Setting background color to transparent
        window.isOutsideTouchable = true // Setting touchable to outside

        // press edit profile item
        editProfile?.setOnClickListener {
            // This must happen before window.dismiss(), because dismiss runs the dismiss listener
            // at once, and that listener reads the flag.
            shadowFlag = false
            showVpnProfileAuthDialog(serverName, serverListModel, position, true)
            window.dismiss()
        }

        // press delete profile item
        deleteProfile?.setOnClickListener {
            shadowFlag = false
            // This cast requires the context to be a VPNProfileActivity.
            showDeleteProfileDialog((context as VPNProfileActivity), serverName, serverListModel, position)
            window.dismiss()
        }

        // setting focus change listener on popup menu items
        deleteProfile?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()
        // Both items share one listener class, which tells them apart by their view tags.
        editProfile?.onFocusChangeListener = OnFocusChangeAccountListenerPopupMenuItems()

        // request focus on popup menu item
        editProfile?.requestFocus()

        // show popup menu anchored to current profile
        window.showAsDropDown(holder.rl_outer, 0, 10, Gravity.CENTER)

        // The shadow is shown only after the popup is on screen. Any failure here is swallowed, so
        // the popup still works without a shadow.
        try {
            if (context != null) {
                if (context is VPNProfileActivity) {
                    (context as VPNProfileActivity).showShadowBehindDialog()
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty, giving zero rows.
        return VPNProfileList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.custom_vpn_profile_layout, parent, false)
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_profile_name: TextView? = itemView.findViewById(R.id.tv_profile_name)
        var iv_profile_image: ImageView? = itemView.findViewById(R.id.iv_profile_image)
        var rl_outer: ConstraintLayout? = itemView.findViewById(R.id.rl_outer)
    }

    /**
     * Empties the shared list in place, so any dialog still holding the same list sees it empty
     * too. Then it redraws everything.
     */
    fun notifyAdapterAfterAllItemsRemoved() {
        VPNProfileList?.clear()
        notifyDataSetChanged()
    }

    // method class for view holder items
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Stays empty if capitalizing throws. For example, an empty serverName makes substring(0,
        // 1) throw, and the row shows no text.
        var name = ""

        // First character of vpn name is upper case
        try {
            // Only the first character is uppercased and the rest is kept as it is: "germany"
            // becomes "Germany". This capitalized form is also the name passed to the dialogs.
            name = VPNProfileList?.get(position)?.serverName?.substring(0, 1)
                ?.uppercase(Locale.getDefault()) + VPNProfileList?.get(position)?.serverName?.substring(
                1
            )
        } catch (_: Exception) {
        }

        // Set vpn name to textview
        holder.tv_profile_name?.text = name

        // Set vpn profile image
        try {
            // flag holds an image source for Glide. Glide shows the default VPN icon while
            // loading. A null or empty flag skips Glide, and any exception, such as a null
            // context, also falls back to that icon.
            val imagePath = VPNProfileList?.get(position)?.flag
            if (imagePath != null && imagePath.isNotEmpty()) {

                Glide.with(context!!)
                    .load(imagePath)
                    .placeholder(R.drawable.icon_vpn_profile)
                    .into(holder.iv_profile_image!!)
            } else {
                holder.iv_profile_image?.setImageResource(R.drawable.icon_vpn_profile)
            }
        } catch (e: Exception) {
            holder.iv_profile_image?.setImageResource(R.drawable.icon_vpn_profile)
        }

        // Pressed long on profile name
        holder.rl_outer?.setOnLongClickListener {
            val isAuthRequired = VPNProfileList?.get(position)?.isAuthRequired
            popmenu(isAuthRequired, holder, name, VPNProfileList, position)
            true
        }

        // Pressed on profile name
        holder.rl_outer?.setOnClickListener {
            // Authentication is required only when isAuthRequired is exactly the string "1"; any
            // other value, including null, launches directly.
            val isAuthRequired = VPNProfileList?.get(position)?.isAuthRequired
            if (isAuthRequired == "1") {
                // Both fields must be non-empty to skip the dialog. For example, username "u" with
                // an empty password still opens the credentials dialog in non-edit mode.
                if (VPNProfileList!![position].vpnUserName.isEmpty() ||
                    VPNProfileList[position].vpnPassword.isEmpty()
                ) {
                    showVpnProfileAuthDialog(name, VPNProfileList, position, false)
                } else {
                    // LaunchVPN receives three extras: the serialized model under "vpnProfile",
                    // "adapter" under "launchFrom", and the model's type under
                    // "profileTypeSBPOrDevice". The save button in the credentials dialog sends
                    // the same three.
                    val i = Intent(context, LaunchVPN::class.java)
                    i.putExtra(
                        "vpnProfile",
                        VPNProfileList[position] as java.io.Serializable
                    )
                    i.putExtra(
                        "launchFrom",
                        "adapter"
                    )
                    i.putExtra(
                        "profileTypeSBPOrDevice",
                        VPNProfileList[position].type
                    )
                    context?.startActivity(i)
                }
            } else {
                // Same launch as the credentials path, used when no authentication is required.
                val i = Intent(context, LaunchVPN::class.java)
                i.putExtra("vpnProfile", VPNProfileList?.get(position) as java.io.Serializable)
                i.putExtra("launchFrom", "adapter")
                i.putExtra("profileTypeSBPOrDevice", VPNProfileList!![position].type)
                context?.startActivity(i)
            }
        }

        // on vpn profile focus change listener
        holder.rl_outer?.onFocusChangeListener = OnFocusChangeListener(holder)
    }

    // on vpn profile focus change listener
    inner class OnFocusChangeListener(private val holder: ViewHolder?) : View.OnFocusChangeListener {
        /**
         * Focused rows turn white in both the icon tint and the name text. Unfocused rows go back
         * to the theme color, so the row stays readable on a TV focus highlight.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                holder?.iv_profile_image?.setColorFilter(ResourcesCompat.getColor(context?.resources!!, R.color.white, null), PorterDuff.Mode.SRC_IN)
                holder?.tv_profile_name?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
            } else {
                holder?.iv_profile_image?.setColorFilter(
                    colorAccordingToTheme,
                    PorterDuff.Mode.SRC_IN
                )
                holder?.tv_profile_name?.setTextColor(colorAccordingToTheme)

            }
        }
    }

    // Vpn popup overflow focus change listener
    inner class OnFocusChangeAccountListenerPopupMenuItems : View.OnFocusChangeListener {
        /**
         * Matches on the tag strings "delete_user" and "edit_profile" set in the popup layout. It
         * recolors the adapter's stored item fields rather than the view passed in, which works
         * because those fields point at the same popup's items.
         */
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (view != null && view.tag != null) {
                        if (view.tag == "delete_user") {
                            deleteProfile?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                        } else if (view.tag == "edit_profile") {
                            editProfile?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                        }
                    }
                } catch (_: java.lang.Exception) {
                }
            } else {
                try {
                    if (view != null && view.tag != null) {
                        if (view.tag == "delete_user") {
                            deleteProfile?.setTextColor(colorAccordingToTheme)
                        } else if (view.tag == "edit_profile") {
                            editProfile?.setTextColor(colorAccordingToTheme)
                        }
                    }
                } catch (_: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Shows a cancelable delete confirmation for one list position. It brackets the dialog with
     * the activity shadow: shown after show(), removed by the dismiss listener.
     */
    private fun showDeleteProfileDialog(
        activity: Activity, serverName: String?, VPNProfileList: ArrayList<ServerListModel>?, position: Int
    ) {
        customDialogDeleteProfile = CustomDialogDeleteProfile(activity, serverName, VPNProfileList, position)

        customDialogDeleteProfile?.setCancelable(true)
        customDialogDeleteProfile?.setCanceledOnTouchOutside(true)
        customDialogDeleteProfile?.show()

        // Requires a VPNProfileActivity context; otherwise the cast throws, is swallowed, and no
        // shadow appears.
        try {
            (context as VPNProfileActivity).showShadowBehindDialog()
        } catch (e: java.lang.Exception) {
        }

        // on dismiss listener
        customDialogDeleteProfile?.setOnDismissListener { dialog: DialogInterface? ->
            try {
                (context as VPNProfileActivity).hideShadowBehindDialog()
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * Confirms deletion of one profile, using the exit-app layout with its texts replaced.
     * Confirming deletes the profile file, removes a matching OpenVPN profile, deletes the
     * database row and reloads the activity's list.
     */
    inner class CustomDialogDeleteProfile(
        private val c: Activity,
        private val serverName: String?,
        private val VPNProfileList: ArrayList<ServerListModel>?,
        private val position: Int
    ) : Dialog(c) {
        private var btnYes: LinearLayout? = null
        private var btnNo: LinearLayout? = null
        private var tvPositiveButton: TextView? = null
        private var tvNegativeButton: TextView? = null
        private var dialogMessage: TextView? = null
        private var dialogTitle: TextView? = null

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The layout ids come from the exit dialog: btn_exit is the confirm button and
            // btn_cancel the cancel button.
            setContentView(R.layout.custom_layout_exit_app)
            btnYes = findViewById(R.id.btn_exit)
            btnNo = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            dialogMessage = findViewById(R.id.title_exit_app)
            dialogTitle = findViewById(R.id.container_top)

            // focus change listeners
            btnYes?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnNo?.onFocusChangeListener = OnFocusChangeAccountListener()

            // The title, message and button labels are all overwritten, so the exit-app wording
            // never shows.
            dialogMessage?.text = context.getString(R.string.are_you_sure_you_want_to_delete_this_vpn_profile)


            tvPositiveButton?.text = context.resources.getString(R.string.yes)
            tvNegativeButton?.text = context.resources.getString(R.string.no)
            dialogTitle?.text = context.getString(R.string.delete_vpn_profile)

            // request focus
            btnYes?.requestFocus()

            // File
            val serverModel = VPNProfileList?.get(position)
            // The model and file are resolved once when the dialog is created. A null
            // serverFilePath produces a File that is deleted only if it exists.
            val file = File(serverModel?.serverFilePath ?: "")

            // If true, delete vpn profile
            btnYes?.setOnClickListener {
                try {
                    if (file.exists()) {
                        file.delete()
                    }
                    try {
                        var tmpProfile: VpnProfile? = null
                        // While a VPN is active, only the last connected profile is a candidate.
                        // It matches if its name equals the model's serverName and its
                        // profileTypeSBPOrDevice equals the model's type.
                        if (VpnStatus.isVPNActive()) {
                            val connectedProfile = ProfileManager.getLastConnectedProfile(c)
                            if (connectedProfile.mName != null && connectedProfile.mName?.isNotEmpty() == true) {
                                val deleteHostName = serverModel?.serverName
                                if (deleteHostName?.isNotEmpty() == true && connectedProfile.mName == deleteHostName) {
                                    if (connectedProfile.profileTypeSBPOrDevice != null && connectedProfile.profileTypeSBPOrDevice == serverModel?.type) {
                                        tmpProfile = connectedProfile
                                    }
                                }
                            }
                        }else{
                            // With no active VPN, the stored OpenVPN profiles are scanned, and the
                            // first one matching both name and type is taken.
                            val deleteHostName = serverModel?.serverName
                            if(deleteHostName?.isNotEmpty() == true){
                                val pm: ProfileManager =
                                    ProfileManager.getInstance(context)
                                val profileList = pm.profiles
                                for (vp in profileList) {
                                    if (vp.name == deleteHostName && vp.profileTypeSBPOrDevice == serverModel?.type) {
                                        tmpProfile = vp
                                        break
                                    }
                                }
                            }
                        }

                        // A matched profile is removed by its UUID string. The manager's temporary
                        // profile and the connected-profile status are cleared before
                        // disconnecting, so nothing still points at the removed profile.
                        if (tmpProfile != null) {
                            val profileManager = ProfileManager.getInstance(context)
                            profileManager.removeProfile(
                                tmpProfile.uuid.toString())
                            ProfileManager.tmpprofile = null
                            VpnStatus.setConnectedVPNProfile(null)
                            disconnectVPN()
                        }
                    } catch (_: Exception) {
                    }
                    // The row is deleted by id; a null model gives id 0.
                    vpnProfileDatabase?.deleteVpnProfile(
                        serverModel?.id ?: 0
                    )
                    // The list is refreshed by having the activity reload from the database, not
                    // by removing the item from this adapter directly.
                    if (c is VPNProfileActivity) {
                        c.getVpnProfilesFromDB()
                    }
                    dismiss()
                } catch (_: Exception) {
                }
            }

            // If true don't delete
            btnNo?.setOnClickListener {
                try {
                    (context as VPNProfileActivity).hideShadowBehindDialog()
                } catch (_: Exception) {
                }
                dismiss()
            }
        }

        // Account delete popup message focus change listener
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    try {
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorAccordingToTheme)
                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorAccordingToTheme)
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Opens the credentials dialog. isEditAuthCredentials only changes the title; saving always
     * stores the values and launches the VPN.
     */
    private fun showVpnProfileAuthDialog(
        serverName: String?,
        serverListModel: ArrayList<ServerListModel>?,
        position: Int,
        isEditAuthCredentials: Boolean
    ) {
        try {
            if (context != null) {
                if (context is VPNProfileActivity) {
                    (context as VPNProfileActivity).showShadowBehindDialog()
                }
            }
        } catch (_: java.lang.Exception) {
        }

        // Requires the adapter's context to be an Activity.
        val dialog: Dialog = CustomClassVPNAuth(
            context as Activity,
            serverName,
            serverListModel,
            position,
            isEditAuthCredentials
        )
        dialog.show()

        dialog.setOnDismissListener {
            try {
                if (context != null) {
                    if (context is VPNProfileActivity) {
                        (context as VPNProfileActivity).hideShadowBehindDialog()
                    }
                }
            } catch (_: java.lang.Exception) {
            }
        }
    }

    /**
     * Collects a username and password for one list entry, saves them into that shared model and
     * the database, and then launches the VPN. It is built for D-pad use, with a fixed focus chain
     * through the fields.
     */
    inner class CustomClassVPNAuth(
        private val contextt: Context,
        private val serverName: String?,
        private val serverListModel: ArrayList<ServerListModel>?,
        private val position: Int,
        private val isEditAuthCredentials: Boolean
    ) : Dialog(contextt) {

        var etUsername: EditText? = null
        var etPassword: EditText? = null
        var btnSave: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var tvTitle: TextView? = null
        private var tvDescription: TextView? = null
        private var tvSave: TextView? = null
        private var tvCancel: TextView? = null
        private var dialogShadow: View? = null
        private var rootContainerDialog: ConstraintLayout? = null
        /**
         * Single-element holders that fieldsCheck fills with the current field text. The save
         * handler then copies them into the model.
         */
        val vpnUsername = arrayOf("")
        val vpnPassword = arrayOf("")

        /**
         * The key listener is set in init, so the back key closes the dialog as soon as it exists.
         * Returning true consumes the key.
         */
        init {
            // back key dismisses the dialog
            setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss()
                        return true
                    }
                    return false
                }
            })
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_vpn_auth_credentials)
            // The username is read from et_source_name and the password from et_source_url.
            etUsername = findViewById(R.id.et_source_name)
            etPassword = findViewById(R.id.et_source_url)
            tvTitle = findViewById(R.id.container_top)
            tvDescription = findViewById(R.id.tv_description)
            btnSave = findViewById(R.id.btn_save)
            tvSave = findViewById(R.id.tv_save)
            tvCancel = findViewById(R.id.tv_cancel)
            btnCancel = findViewById(R.id.btn_cancel)
            dialogShadow = findViewById(R.id.viewDialogShadow)
            rootContainerDialog = findViewById(R.id.container_dialog_need_credentials)

            // focus change listeners
            btnSave?.onFocusChangeListener = OnFocusChangeListener(btnSave)
            btnCancel?.onFocusChangeListener= OnFocusChangeListener(btnCancel)

            // request focus on username field
            etUsername?.requestFocus()

            // set next focus down id for fields
            etUsername?.nextFocusForwardId = etPassword!!.id
            etUsername?.nextFocusDownId = etPassword!!.id
            etPassword?.nextFocusForwardId = btnSave!!.id
            etPassword?.nextFocusDownId = btnSave!!.id

            // username field editor action listener
            etUsername?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                    // On next or done click, move to password field
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            etPassword?.requestFocus()

                            return true
                        } catch (e: java.lang.Exception) {
                            return false
                        }
                    } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {  // hide keyboard
                        hideSoftKeyboard()

                        return true
                    }

                    return false
                }
            })

            // password field editor action listener
            etPassword?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                    // On the password field, Next or Done closes the keyboard and focuses Save,
                    // and Previous returns to the username field.
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) { // hide keyboard and move to save button
                        try {
                            hideSoftKeyboard()
                            btnSave?.requestFocus()

                            return true
                        } catch (e: java.lang.Exception) {
                            return false
                        }
                    } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {  // return to username field
                        etUsername?.requestFocus()

                        return true
                    }

                    return false
                }
            })

            if (isEditAuthCredentials) {
                tvTitle?.text = contextt.getString(R.string.edit_auth_credentials)
            } else {
                tvTitle?.text = contextt.getString(R.string.need_auth_credentials)
            }
            // Existing credentials are pre-filled, with null shown as empty, so edit mode starts
            // from the stored values.
            val serverModel = serverListModel?.get(position)
            etUsername?.setText(serverModel?.vpnUserName ?: "")
            etPassword?.setText(serverModel?.vpnPassword ?: "")
            // The description is the vpn_profile_desc string, a space, and the capitalized server
            // name.
            tvDescription?.text = getContext().resources?.getString(R.string.vpn_profile_desc) + " " + serverName

            // If fields are filled, save credentials and start VPN
            btnSave?.setOnClickListener {
                // An invalid form shows a toast and keeps the dialog open. A valid one writes the
                // credentials into the shared model, persists it, starts LaunchVPN and dismisses.
                // Any exception is swallowed and the dialog stays open.
                try {
                    if (fieldsCheck()) {
                        serverModel?.vpnUserName = vpnUsername[0]
                        serverModel?.vpnPassword = vpnPassword[0]

                        // updating Server List Model for vpn authentication
                        vpnProfileDatabase?.updateVpnProfile(serverModel)

                        // vpn launch activity
                        val i = Intent(getContext(), LaunchVPN::class.java)
                        i.putExtra("vpnProfile", serverModel as java.io.Serializable)
                        i.putExtra("launchFrom", "adapter")
                        i.putExtra("profileTypeSBPOrDevice", serverModel.type)
                        getContext().startActivity(i)

                        dismiss()
                    }
                } catch (_: java.lang.Exception) {
                }
            }

            // If true dismiss vpn auth dialog
            btnCancel?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * The username is checked first, so when both fields are empty only the username error
         * appears. Text is not trimmed, so a single space counts as filled.
         */
        private fun fieldsCheck(): Boolean {
            vpnUsername[0] = etUsername?.text.toString()
            vpnPassword[0] = etPassword?.text.toString()

            return if (vpnUsername[0].isNotEmpty()) {
                if (vpnPassword[0].isNotEmpty()) {
                    true
                } else {
                    Common.showToast(context, context.resources?.getString(R.string.enter_password_error) ?: "")
                    false
                }
            } else {
                Common.showToast(context, context.resources?.getString(R.string.enter_username_error) ?: "")
                false
            }
        }

        fun hideDialogShadow() {
            try {
                dialogShadow?.visibility = View.GONE
            } catch (_: java.lang.Exception) {
            }
        }

        /**
         * Uses the focused view's window token, or the dialog root container's token if nothing
         * has focus, to close the soft keyboard.
         */
        fun hideSoftKeyboard() {
            try {
                val view = currentFocus ?: rootContainerDialog
                val imm: InputMethodManager =
                    contextt.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            } catch (_: java.lang.Exception) {
            }
        }

        /**
         * Uses the view given to its constructor, not the callback's view, and matches the tags
         * "btn_cancel" and "btn_save". The unfocused color is the adapter's colorAccordingToTheme.
         */
        inner class OnFocusChangeListener(private val view: View?) : View.OnFocusChangeListener {
            @SuppressLint("ResourceType")
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    if (view?.tag != null) {
                        if (view.tag == "btn_cancel") {
                            tvCancel?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        } else if (view.tag == "btn_save") {
                            tvSave?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }
                    }
                } else {
                    if (view?.tag != null) {
                        if (view.tag == "btn_cancel") {
                            tvCancel?.setTextColor(colorAccordingToTheme)
                        } else if (view.tag == "btn_save") {
                            tvSave?.setTextColor(colorAccordingToTheme)
                        }
                    }
                }
            }
        }
    }
}
