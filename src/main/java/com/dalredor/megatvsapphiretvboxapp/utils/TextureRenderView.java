/*
 * Draws IjkMediaPlayer video into a TextureView. Sizing goes through MeasureHelper in onMeasure.
 * SurfaceCallback, as the view's SurfaceTextureListener, records the current SurfaceTexture and
 * size and passes each event to the registered IRenderCallbacks. Each event carries an
 * InternalSurfaceHolder, which wraps the texture in a new Surface and gives it to the player
 * through setSurface. Rotation goes both to MeasureHelper and to the view's own rotation, and
 * getSurfaceHolder lets callers wrap the texture at any time.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Render view on a TextureView: the player draws into a Surface made from its SurfaceTexture;
 * unlike the SurfaceView it can be turned, and needs no resize before drawing.
 */
public class TextureRenderView extends TextureView implements IRenderView {
    /**
     * Holds the size, ratio and rotation that onMeasure uses.
     */
    private MeasureHelper mMeasureHelper;
    /**
     * Registered as the texture listener; it holds the current texture, the size and the render
     * callbacks.
     */
    private SurfaceCallback mSurfaceCallback;

    public TextureRenderView(Context context) {
        super(context);
        // Each constructor runs initView, so the helpers exist before any other call.
        initView();
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mMeasureHelper = new MeasureHelper(this);
        mSurfaceCallback = new SurfaceCallback(this);
        // From here on, texture availability, size changes and destruction reach SurfaceCallback.
        setSurfaceTextureListener(mSurfaceCallback);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        // Returns false: the texture is scaled by layout, so setVideoSize only asks for a new
        // layout and never resizes a buffer.
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored and the previous size kept.
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // MeasureHelper gets the angle so measuring can take it into account, and the view itself
        // is turned by the same number of degrees, for example 90.
        mMeasureHelper.setVideoRotation(degree);
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is skipped; the size comes entirely from MeasureHelper.
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    /**
     * Wraps whatever texture is current. Before the texture is available, or after it is
     * destroyed, the texture is null, and openSurface on the result returns null.
     */
    public IRenderView.ISurfaceHolder getSurfaceHolder() {
        return new InternalSurfaceHolder(this, mSurfaceCallback.mSurfaceTexture);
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
     * Pairs this view with one SurfaceTexture; it has no SurfaceHolder.
     */
    private static final class InternalSurfaceHolder implements IRenderView.ISurfaceHolder {
        private final TextureRenderView mTextureView;
        private final SurfaceTexture mSurfaceTexture;

        InternalSurfaceHolder(TextureRenderView textureView, SurfaceTexture surfaceTexture) {
            mTextureView = textureView;
            mSurfaceTexture = surfaceTexture;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp == null) return;
            // A null texture passes a null Surface to the player; a non-null one passes a newly
            // made Surface.
            mp.setSurface(openSurface());
        }

        @Override
        public IRenderView getRenderView() {
            return mTextureView;
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            // A texture-backed view has no SurfaceHolder, so users must take openSurface or
            // getSurfaceTexture.
            return null;
        }

        @Override
        public Surface openSurface() {
            if (mSurfaceTexture == null) return null;
            // Each call makes a new Surface over the same texture.
            return new Surface(mSurfaceTexture);
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return mSurfaceTexture;
        }
    }

    /**
     * No format is tracked here, so every change event reports format 0.
     */
    private static final class SurfaceCallback implements TextureView.SurfaceTextureListener {
        private SurfaceTexture mSurfaceTexture;
        private boolean mIsFormatChanged;
        private int mWidth;
        private int mHeight;
        private final TextureRenderView mTextureView;
        /**
         * Used as a set with keys mapped to themselves; null keys make put throw, and iteration
         * tolerates changes during dispatch.
         */
        private final Map<IRenderCallback, Object> mRenderCallbackMap = new ConcurrentHashMap<>();

        SurfaceCallback(TextureRenderView textureView) {
            mTextureView = textureView;
        }

        void addRenderCallback(IRenderCallback callback) {
            mRenderCallbackMap.put(callback, callback);
            // A callback added after the texture exists hears about it at once.
            ISurfaceHolder surfaceHolder = null;
            // A callback added while a texture exists is told about it at once with the recorded
            // size, then about the change if one has happened.
            if (mSurfaceTexture != null) {
                surfaceHolder = new InternalSurfaceHolder(mTextureView, mSurfaceTexture);
                callback.onSurfaceCreated(surfaceHolder, mWidth, mHeight);
            }
            if (mIsFormatChanged) {
                if (surfaceHolder == null)
                    surfaceHolder = new InternalSurfaceHolder(mTextureView, mSurfaceTexture);
                callback.onSurfaceChanged(surfaceHolder, 0, mWidth, mHeight);
            }
        }

        void removeRenderCallback(IRenderCallback callback) {
            mRenderCallbackMap.remove(callback);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The width and height given here are not stored: listeners get 0 x 0. A callback
            // added before any size change gets onSurfaceCreated with 0 x 0 and no change event.
            mSurfaceTexture = surface;
            mIsFormatChanged = false;
            mWidth = 0;
            mHeight = 0;
            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mTextureView, surface);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {
                renderCallback.onSurfaceCreated(surfaceHolder, 0, 0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Only this event records a real size, for example 1920 x 1080, which later callbacks
            // then replay.
            mSurfaceTexture = surface;
            mIsFormatChanged = true;
            mWidth = width;
            mHeight = height;
            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mTextureView, surface);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {
                renderCallback.onSurfaceChanged(surfaceHolder, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the texture itself, so nothing may
            // render into it afterwards.
            mSurfaceTexture = null;
            mIsFormatChanged = false;
            mWidth = 0;
            mHeight = 0;
            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mTextureView, surface);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {
                renderCallback.onSurfaceDestroyed(surfaceHolder);
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
