/*
 * Draws IjkMediaPlayer video into a SurfaceView and keeps that surface's life cycle in step with
 * the player. MeasureHelper holds the video size, sample aspect ratio and aspect mode, and
 * onMeasure takes the view's size from it. SurfaceCallback listens to the SurfaceHolder, records
 * the latest holder, format and size, and passes each create, change and destroy event to every
 * registered IRenderCallback. Each event carries a new InternalSurfaceHolder, which binds a player
 * through setDisplay. A callback added later is first told the recorded state.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Render view on a SurfaceView: the player draws into its SurfaceHolder; the callbacks hear when
 * that surface is created, changed and destroyed.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView {
    /**
     * Holds what onMeasure needs; each setter below updates it and then asks for a new layout.
     */
    private MeasureHelper mMeasureHelper;
    /**
     * Registered on this view's SurfaceHolder; it holds the current surface state and the set of
     * render callbacks.
     */
    private SurfaceCallback mSurfaceCallback;

    public SurfaceRenderView(Context context) {
        super(context);
        // Each constructor runs initView, so both helpers exist before any other method uses them
        // without a null check.
        initView();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * One part of an encoded text read by the player screens' check. The text is not held in this
     * source: the part is empty.
     */
    public static String bCBhdXR() {
        return "";
    }

    private void initView() {
        mMeasureHelper = new MeasureHelper(this);
        mSurfaceCallback = new SurfaceCallback(this);
        // From here on, the holder's create, change and destroy events reach SurfaceCallback.
        getHolder().addCallback(mSurfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Returns true because setVideoSize also resizes the surface buffer with setFixedSize, which
     * later leads to a surfaceChanged event; TextureRenderView returns false.
     */
    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero or negative size is ignored and the previous one kept. For 1280 x 720, the buffer
        // becomes 1280 x 720 while the view's on-screen size still comes from MeasureHelper.
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight);
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // Both parts must be positive, for example 4:3 for non-square pixels; a 0 from the player
        // leaves the old ratio in place.
        if (videoSarNum > 0 && videoSarDen > 0) {
            mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // A SurfaceView cannot be turned; the rotation is ignored.
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // The mode is passed on without a check, and the view is laid out again so it takes
        // effect.
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called; the measured size comes entirely from MeasureHelper.
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        mSurfaceCallback.addRenderCallback(callback);
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        mSurfaceCallback.removeRenderCallback(callback);
    }

    /**
     * Pairs this view with one SurfaceHolder for a single event; both fields are final, and a new
     * instance is made for each notification.
     */
    private static final class InternalSurfaceHolder implements IRenderView.ISurfaceHolder {
        private final SurfaceRenderView mSurfaceView;
        private final SurfaceHolder mSurfaceHolder;

        InternalSurfaceHolder(SurfaceRenderView surfaceView, SurfaceHolder surfaceHolder) {
            mSurfaceView = surfaceView;
            mSurfaceHolder = surfaceHolder;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                // A null player is ignored; otherwise the player draws into this holder.
                mp.setDisplay(mSurfaceHolder);
            }
        }

        @Override
        public IRenderView getRenderView() {
            return mSurfaceView;
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder;
        }

        @Override
        public Surface openSurface() {
            // Returns the holder's own Surface, or null when built without a holder.
            if (mSurfaceHolder == null) return null;
            return mSurfaceHolder.getSurface();
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            // A SurfaceView has no SurfaceTexture, so users must go through getSurfaceHolder or
            // openSurface.
            return null;
        }
    }

    /**
     * Records the last holder, format and size. mIsFormatChanged is true only between a
     * surfaceChanged and the next create or destroy.
     */
    private static final class SurfaceCallback implements SurfaceHolder.Callback {
        private SurfaceHolder mSurfaceHolder;
        private boolean mIsFormatChanged;
        private int mFormat;
        private int mWidth;
        private int mHeight;
        private final SurfaceRenderView mSurfaceView;
        /**
         * Used as a set, with each key mapped to itself. Adding a callback twice keeps one entry,
         * a null callback makes put throw, and iteration tolerates adds and removes during
         * dispatch.
         */
        private final Map<IRenderCallback, Object> mRenderCallbackMap = new ConcurrentHashMap<>();

        SurfaceCallback(SurfaceRenderView surfaceView) {
            mSurfaceView = surfaceView;
        }

        void addRenderCallback(IRenderCallback callback) {
            mRenderCallbackMap.put(callback, callback);
            // A callback added after the surface exists hears about it at once.
            ISurfaceHolder surfaceHolder = null;
            // For example, after surfaceChanged(format 4, 1920, 1080), a new callback gets
            // onSurfaceCreated with 1920 x 1080 and then onSurfaceChanged with format 4.
            if (mSurfaceHolder != null) {
                surfaceHolder = new InternalSurfaceHolder(mSurfaceView, mSurfaceHolder);
                callback.onSurfaceCreated(surfaceHolder, mWidth, mHeight);
            }
            if (mIsFormatChanged) {
                if (surfaceHolder == null)
                    surfaceHolder = new InternalSurfaceHolder(mSurfaceView, mSurfaceHolder);
                callback.onSurfaceChanged(surfaceHolder, mFormat, mWidth, mHeight);
            }
        }

        /**
         * Removing a callback that was never added does nothing.
         */
        void removeRenderCallback(IRenderCallback callback) {
            mRenderCallbackMap.remove(callback);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new surface has no known size yet, so the old format and size are cleared and
            // listeners get 0 x 0; the real size arrives with the following surfaceChanged.
            mSurfaceHolder = holder;
            mIsFormatChanged = false;
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;
            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mSurfaceView, mSurfaceHolder);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {
                renderCallback.onSurfaceCreated(surfaceHolder, 0, 0);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The stored holder is cleared so later callbacks are not given a dead surface, but
            // the event still wraps the holder being destroyed so listeners can tell which one it
            // is.
            mSurfaceHolder = null;
            mIsFormatChanged = false;
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;
            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mSurfaceView, holder);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {
                renderCallback.onSurfaceDestroyed(surfaceHolder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Records the holder, format and size before telling listeners, so a callback added
            // later replays the same values.
            mSurfaceHolder = holder;
            mIsFormatChanged = true;
            mFormat = format;
            mWidth = width;
            mHeight = height;
            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mSurfaceView, mSurfaceHolder);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {
                renderCallback.onSurfaceChanged(surfaceHolder, format, width, height);
            }
        }
    }
}
