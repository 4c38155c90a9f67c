/*
 * Samples byte counters once a second on the main looper and turns the difference from the
 * previous sample into speeds. startMeasuring clears the baseline, so the first sample only
 * records counters. Later samples divide the byte difference by the elapsed time and pass upstream
 * and downstream speeds to the listener. stopMeasuring ends the loop.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener;

/**
 * Measures network speed once a second from the device's byte counters (all traffic, or this
 * app's only) and reports upstream and downstream in kilobytes per second to its listener.
 */
public class TrafficSpeedMeasure {

    /**
     * Any value other than ALL reads the counters for this process's UID.
     */
    public enum TrafficType {
        MOBILE,
        ALL
    }

    private static final long INTERVAL_MS = 1000;

    private final TrafficType mTrafficType;
    /**
     * Bound to the main looper, so sampling and listener calls run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITrafficSpeedListener mTrafficSpeedListener;
    private long mLastTimeReading;
    /**
     * -1 means that no baseline has been taken since the last start.
     */
    private long mPreviousUpStream = -1;
    private long mPreviousDownStream = -1;
    private boolean mMeasuring;

    public TrafficSpeedMeasure(TrafficType trafficType) {
        mTrafficType = trafficType;
    }

    public void registerListener(ITrafficSpeedListener iTrafficSpeedListener) {
        mTrafficSpeedListener = iTrafficSpeedListener;
    }

    public void removeListener() {
        mTrafficSpeedListener = null;
    }

    public void startMeasuring() {
        // Pending runs are removed first, so calling start twice leaves only one loop.
        mHandler.removeCallbacks(mHandlerRunnable);
        mMeasuring = true;
        mPreviousUpStream = -1;
        mPreviousDownStream = -1;
        mHandler.post(mHandlerRunnable);
    }

    public void stopMeasuring() {
        mMeasuring = false;
        mHandler.removeCallbacks(mHandlerRunnable);
    }

    private long upStreamBytes() {
        return mTrafficType == TrafficType.ALL ? TrafficStats.getTotalTxBytes()
                : TrafficStats.getUidTxBytes(Process.myUid());
    }

    private long downStreamBytes() {
        return mTrafficType == TrafficType.ALL ? TrafficStats.getTotalRxBytes()
                : TrafficStats.getUidRxBytes(Process.myUid());
    }

    private final Runnable mHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mMeasuring) {
                return;
            }
            long now = System.currentTimeMillis();
            long up = upStreamBytes();
            long down = downStreamBytes();
            // Reporting is skipped on the first sample and whenever the clock did not move
            // forward, which avoids a zero or negative time. A counter read of -1
            // (TrafficStats.UNSUPPORTED) becomes the baseline and blocks the next report.
            if (mPreviousUpStream >= 0 && mPreviousDownStream >= 0 && now > mLastTimeReading) {
                double seconds = (now - mLastTimeReading) / 1000.0;
                // For example, 2,048,000 more bytes over 1.0 s gives 2000 KB/s. A counter that
                // went down gives 0.
                double upSpeed = Math.max(0, up - mPreviousUpStream) / 1024.0 / seconds;
                double downSpeed = Math.max(0, down - mPreviousDownStream) / 1024.0 / seconds;
                ITrafficSpeedListener listener = mTrafficSpeedListener;
                if (listener != null) {
                    listener.onTrafficSpeedMeasure(upSpeed, downSpeed);
                }
            }
            mPreviousUpStream = up;
            mPreviousDownStream = down;
            mLastTimeReading = now;
            // The runnable schedules itself again; stopMeasuring removes the pending run, and the
            // flag stops a run that was already dispatched.
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };
}
