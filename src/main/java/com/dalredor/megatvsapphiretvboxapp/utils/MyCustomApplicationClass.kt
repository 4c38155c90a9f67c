/*
 * Shuts the app down some time after it leaves the foreground and cancels that shutdown if the
 * user comes back. The process lifecycle observer schedules `killRunnable` on `handler` on every
 * ON_STOP. Resuming any activity removes that runnable again. Activity lifecycle callbacks keep
 * `activityList` up to date, and the kill routine uses that list to stop the VPN services, finish
 * each activity and then end the process. `onCreate` also fills the shared handlers in `Common`,
 * sets the companion `database`, and initialises the networking and time libraries.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.dalredor.megatvsapphiretvboxapp.database.AppDatabase
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.LaunchVPN

import dagger.hilt.android.HiltAndroidApp

import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNStatusService
import de.blinkt.openvpn.core.keepVPNAlive

@HiltAndroidApp
class MyCustomApplicationClass : Hilt_MyCustomApplicationClass(), LifecycleObserver {

    private val TAG = MyCustomApplicationClass::class.java.name
    /**
     * Posting and removing must go through this one main-thread handler, otherwise
     * `removeCallbacks` would not find the pending kill.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single runnable instance is kept because `removeCallbacks` matches by identity, so a new
     * lambda here would never be cancelled.
     */
    private val killRunnable = Runnable {
        killAllActivities()
    }

    /**
     * Holds activities that have been created and not yet destroyed, in creation order; it is only
     * changed from main-thread lifecycle callbacks.
     */
    val activityList = mutableListOf<Activity>()


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs after `super.attachBaseContext` so that the base context exists before MultiDex
        // loads the extra dex files.
        androidx.multidex.MultiDex.install(this)
    }

    /** Stops the VPN services, finishes every tracked Activity and kills the process */
    private fun killAllActivities() {
        try { stopService(Intent(this, OpenVPNService::class.java)) } catch (_: Exception) { }
        try { stopService(Intent(this, OpenVPNStatusService::class.java)) } catch (_: Exception) { }
        try { stopService(Intent(this, keepVPNAlive::class.java)) } catch (_: Exception) { }
        try {
            // Loops over a copy so that removals made by `onActivityDestroyed` cannot change the
            // list during iteration.
            activityList.toList().forEach {
                // A `LaunchVPN` activity first disconnects its VPN connection, then it is finished
                // like the others.
                if (it is LaunchVPN) {
                    it.disconnectVPNServiceOnHomeButtonPress()
                }
                it.finish()
            }
            activityList.clear()
        } catch (_: Exception) {
        }
        SmartersLog.e(TAG, "app killed successfully")
        // The 500 ms delay lets the queued finish and stopService work run on the main thread
        // before the process is ended.
        Handler(Looper.getMainLooper()).postDelayed({
            Process.killProcess(Process.myPid())

        }, 500)

    }

    /** Track activity lifecycle to cancel pending kills when any activity returns */
    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                // When any activity returns, cancel the scheduled kill
                SmartersLog.e(TAG, "killRunnable is killed")
                handler.removeCallbacks(killRunnable)
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    override fun onCreate() {
        super.onCreate()

        // Observing `ProcessLifecycleOwner` gives app-wide ON_START/ON_STOP events, so switching
        // between the app's own activities does not count as going to background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        registerActivityCallbacks()

        // These run before any activity is created, so screens can read `Common` and `database`
        // without null checks at startup.
        Common.liveStreamDBHandler = LiveStreamDBHandler(applicationContext)
        Common.multiUserDBHandler = MultiUserDBHandler(applicationContext)
        Common.repo = MyCustomRepositoryClass()
        database = AppDatabase.getDatabase(applicationContext)

        // Startup goes on even if either library fails to initialise.
        try {
            com.androidnetworking.AndroidNetworking.initialize(applicationContext)
        } catch (_: Exception) {
        }
        try {
            com.jakewharton.threetenabp.AndroidThreeTen.init(this)
        } catch (_: Exception) {
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        SmartersLog.e(TAG, "App went to background")
        scheduleKillAllActivities()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        SmartersLog.d(TAG, "App returned to foreground")
    }

    /** Schedules the app kill after the given delay, replacing any pending one */
    fun scheduleKillAllActivities(delayMillis: Long = AppConst.KILL_APP_IN_BACKGROUND_AFTER_MILLISECONDS) {
        SmartersLog.e(TAG, "killRunnable is killed")
        // Removing first keeps at most one kill pending. For example, a second ON_STOP 2 s after
        // the first pushes the kill to 2 s + delay.
        handler.removeCallbacks(killRunnable)
        SmartersLog.e(TAG, "killRunnable is started")
        handler.postDelayed(killRunnable, delayMillis)
    }


    companion object {
        /** The app's AppDatabase, opened in onCreate (read as MyApplication.database). */
        @JvmStatic
        var database: AppDatabase? = null
    }
}

