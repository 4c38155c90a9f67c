package com.dalredor.megatvsapphiretvboxapp.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredor.megatvsapphiretvboxapp.adapter.AnnouncementsAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityAllAnnouncementsSbpPanelBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * "View all" of the announcements the SBP panel published (stored by Common.setAnnouncementsList).
 * Opening one goes to AnnouncementAlertActivity, which reports it read; when the panel sends a
 * new list while this screen is open, BaseActivity hands it to newAnnouncementsReceivedFromPanel.
 */
class AllAnnouncementsSBPPanelActivity : BaseActivity() {

    private var binding: ActivityAllAnnouncementsSbpPanelBinding? = null
    private var announcementsAdapter: AnnouncementsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllAnnouncementsSbpPanelBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        announcementsAdapter = AnnouncementsAdapter(this, "all")
        binding?.rvAnnouncements?.layoutManager = LinearLayoutManager(this)
        binding?.rvAnnouncements?.adapter = announcementsAdapter
        binding?.btBack?.setOnClickListener { finish() }
        showAnnouncementsOrEmptyText()
    }

    override fun onResume() {
        super.onResume()
        // Back from AnnouncementAlertActivity the opened one is stored as seen: rebind the rows.
        announcementsAdapter?.notifyDataSetChanged()
        showAnnouncementsOrEmptyText()
    }

    fun newAnnouncementsReceivedFromPanel(
        announcementList: ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo>?
    ) {
        // The adapter reads the stored list, which BaseActivity has just replaced with this one.
        announcementsAdapter?.notifyDataSetChanged()
        showAnnouncementsOrEmptyText()
    }

    private fun showAnnouncementsOrEmptyText() {
        if (Common.getAnnouncementsList(this).isEmpty()) {
            binding?.rvAnnouncements?.visibility = View.GONE
            binding?.tvNoAnnouncements?.visibility = View.VISIBLE
            binding?.btBack?.requestFocus()
        } else {
            binding?.tvNoAnnouncements?.visibility = View.GONE
            binding?.rvAnnouncements?.visibility = View.VISIBLE
        }
    }
}
