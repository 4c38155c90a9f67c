package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * One read of the account node under its plain (not MD5) address, made when the MD5 address held
 * no data: if the plain node exists the account keeps using plain addresses. Either way the
 * dashboard pages are then built.
 */
class SingleValueFallbackListener(private val activity: DashboardTVActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            AppConst.useMD5forFirebaseEncryption = false
        }
        activity.setupViewPager()
    }

    override fun onCancelled(error: DatabaseError) {
        activity.setupViewPager()
    }
}
