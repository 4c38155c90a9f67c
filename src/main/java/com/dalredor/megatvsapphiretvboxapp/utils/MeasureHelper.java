/*
 * Callers set the video size, sample aspect ratio, rotation and aspect mode, then call doMeasure
 * with the parent's measure specs and read getMeasuredWidth and getMeasuredHeight. Both results
 * stay 0 until doMeasure has run. For 90 and 270 degrees the specs are swapped before measuring,
 * and the fixed 16:9 and 4:3 ratios are inverted to match. Without a known video size the result
 * follows the specs alone.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

import android.view.View;

import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView;

import java.lang.ref.WeakReference;

/**
 * Works out the size a render view takes inside the space its parent offers, from the video size,
 * its sample aspect ratio, its rotation and the chosen aspect-ratio mode (IRenderView.AR_*).
 */
public final class MeasureHelper {
    /**
     * Held weakly so the helper does not keep the view alive; getView returns null once the view
     * is collected.
     */
    private final WeakReference<View> mWeakView;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoRotationDegree;
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    /**
     * Fit-parent is the starting mode until setAspectRatio changes it.
     */
    private int mCurrentAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;

    public MeasureHelper(View view) {
        mWeakView = new WeakReference<>(view);
    }

    public View getView() {
        return mWeakView.get();
    }

    /**
     * One part of an encoded text read by the player screens' check. The text is not held in this
     * source: the part is empty.
     */
    public static String pnm() {
        return "";
    }

    /**
     * While either side is 0, doMeasure skips the aspect arithmetic and keeps getDefaultSize's
     * result.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    /**
     * Used only by the default ratio case, and only when both parts are above 0.
     */
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;
    }

    /**
     * Only 90 and 270 change the measurement; any other value is treated as unrotated.
     */
    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public void setAspectRatio(int aspectRatio) {
        mCurrentAspectRatio = aspectRatio;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A view turned by 90 or 270 degrees measures with its sides swapped.
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int tmp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tmp;
        }
        // getDefaultSize gives the spec size under AT_MOST or EXACTLY, and the video size under
        // UNSPECIFIED.
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Match-parent takes the two specs exactly as passed and ignores the video size.
        if (mCurrentAspectRatio == IRenderView.AR_MATCH_PARENT) {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // With both sides bounded, the chosen ratio decides the size; the other branches
            // handle exact or unbounded specs.
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // Example: a space of 1920 by 1200 gives 1.6.
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;
                switch (mCurrentAspectRatio) {
                    case IRenderView.AR_16_9_FIT_PARENT:
                        displayAspectRatio = 16.0f / 9.0f;
                        // Example: 16:9 rotated by 90 degrees becomes 0.5625, matching the swapped
                        // specs.
                        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        break;
                    case IRenderView.AR_4_3_FIT_PARENT:
                        displayAspectRatio = 4.0f / 3.0f;
                        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        break;
                    default:
                        // Example: a 720 by 576 video with sample aspect ratio 16:15 gives 1.25 ×
                        // 16 / 15 ≈ 1.333.
                        displayAspectRatio = (float) mVideoWidth / (float) mVideoHeight;
                        if (mVideoSarNum > 0 && mVideoSarDen > 0)
                            displayAspectRatio = displayAspectRatio * mVideoSarNum / mVideoSarDen;
                        break;
                }
                // True when the picture is relatively wider than the space offered.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (mCurrentAspectRatio) {
                    // Fill covers the whole space and lets one side overflow. Example: space 1920
                    // by 1200 and ratio 1.778 give height 1200 and width 2133.
                    case IRenderView.AR_ASPECT_FILL_PARENT:
                        if (shouldBeWider) {
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        } else {
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        }
                        break;
                    // Wrap never grows past the video's own size. Example: a 1280 by 720 video in
                    // a 1920 by 1200 space stays 1280 by 720.
                    case IRenderView.AR_ASPECT_WRAP_CONTENT:
                        if (shouldBeWider) {
                            width = Math.min(mVideoWidth, widthSpecSize);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = Math.min(mVideoHeight, heightSpecSize);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    // Fit keeps the whole picture inside the space; the 16:9 and 4:3 modes land
                    // here too. Example: 1920 by 1200 with ratio 1.778 gives 1920 by 1080.
                    default:
                        if (shouldBeWider) {
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                } else if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = width * mVideoHeight / mVideoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * mVideoWidth / mVideoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                width = mVideoWidth;
                height = mVideoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * mVideoWidth / mVideoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * mVideoHeight / mVideoWidth;
                }
            }
        }
        // Stored for the getters; every path reaches here.
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }
}
