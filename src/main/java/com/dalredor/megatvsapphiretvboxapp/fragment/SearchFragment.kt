/*
 * Provides a Leanback search screen that serves as its own result provider. onCreate builds an
 * empty results adapter, asks for the RECORD_AUDIO permission and logs whether it is held, then
 * registers the provider and click listener. Typed or submitted text goes through loadQuery into
 * mQuery when it differs from the last stored query. A successful voice result arriving in
 * onActivityResult is passed to setSearchQuery as a submitted query.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.PermissionChecker
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.app.ActivityCompat
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog

class SearchFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider{
    private var context: Context? = null
    private var tabsExists: Boolean = false
    /**
     * Last accepted query; stays unchanged for empty text or "nil".
     */
    private var mQuery: String? = null


    var mHandler = Handler(Looper.getMainLooper())
    private val MY_PERMISSIONS_RECORD_AUDIO = 1

    private var mRowsAdapter: ArrayObjectAdapter? = null
    
    /**
     * Asks the PackageManager whether this app's package holds the permission and returns true
     * only for PERMISSION_GRANTED.
     */
    private fun hasPermission(permission: String): Boolean {
        context = activity
        val packageManager: PackageManager = requireContext().packageManager
        return packageManager.checkPermission(
            permission,
            requireContext().packageName
        ) == PackageManager.PERMISSION_GRANTED
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created here, so getResultsAdapter must not be called before onCreate or
        // its !! throws.
        mRowsAdapter = 
                ArrayObjectAdapter(
                    ClassPresenterSelector()
                )
        context = activity

        // When using Google Speech Recognizer,
        // if your app targets Android M(SDK version 23) or higher,
        // the system will prompt the user to grant the Manifest.permission.RECORD_AUDIO permission.
        PermissionChecker.checkSelfPermission(
            requireContext(),
            Manifest.permission.RECORD_AUDIO
        )
        // The request is sent on every creation, before the grant check below, with
        // MY_PERMISSIONS_RECORD_AUDIO as request code.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.RECORD_AUDIO),
            MY_PERMISSIONS_RECORD_AUDIO
        )

        setSearchResultProvider(this)

        setOnItemViewClickedListener(ItemViewClickedListener())

        SmartersLog.d(
            TAG, "User is initiating a search. Do we have RECORD_AUDIO permission? "  +
                    hasPermission(
                        Manifest.permission.RECORD_AUDIO
                    )
        )
        if (!hasPermission(
                Manifest.permission.RECORD_AUDIO
            )) {
            SmartersLog.d(TAG, "Does not have RECORD_AUDIO, using SpeechRecognitionCallback")
        } else {
            SmartersLog.d(TAG, "We DO have RECORD_AUDIO")
        }
    }

    /**
     * Empty text and the literal "nil" are skipped, so "abc" followed by "" leaves mQuery as
     * "abc".
     */
    private fun loadQuery(query: String) {
        tabsExists = false
        if (!TextUtils.isEmpty(query) && query != "nil") {
            mQuery = query;
        }
    }

    /**
     * Returns true to mark the change as handled; loadQuery runs only when the text differs from
     * mQuery.
     */
    override fun onQueryTextChange(newQuery: String?): Boolean {
        SmartersLog.i(TAG, String.format("Search text changed: %s", newQuery))
        if(newQuery != mQuery){
            loadQuery(newQuery!!)
        }
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        SmartersLog.i(TAG, String.format("Search text submitted: %s", query))
        if(query != mQuery){
            loadQuery(query!!)
        }
        return true
    }

    override fun getResultsAdapter(): ObjectAdapter {
        return mRowsAdapter!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only REQUEST_SPEECH results are handled; other result codes log a cancel only when
        // hasResults() is false.
        if (requestCode == REQUEST_SPEECH) {
            when (resultCode) {
                Activity.RESULT_OK -> setSearchQuery(data!!, true)
                else ->
                    if (!hasResults()) {
                        SmartersLog.v(TAG, "Voice search canceled")
                    }
            }
        }
    }

    override fun onPause() {
        // Drops any pending callbacks or messages on the main-thread handler.
        mHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    fun hasResults(): Boolean {
        return true
    }

    inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder,
            item: Any,
            rowViewHolder: RowPresenter.ViewHolder,
            row: Row) {
            // Clicks on search results are not handled here.
        }
    }

    companion object {
        private const val TAG = "SearchFragment"
        private const val FINISH_ON_RECOGNIZER_CANCELED = true
        private const val REQUEST_SPEECH = 0x00000010
    }
}
