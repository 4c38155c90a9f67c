package com.dalredor.megatvsapphiretvboxapp.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.SpeechOrbView;

/**
 * The search screen's microphone orb: leanback's SpeechOrbView that also remembers whether it is
 * showing the listening state, so the dashboard's voice search can start and stop it.
 */
public class SpeechOrbViewCustom extends SpeechOrbView {

    private boolean playing = false;

    public SpeechOrbViewCustom(Context context) {
        super(context);
    }

    public SpeechOrbViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeechOrbViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the listening state (the orb pulses with the sound level). */
    public void play() {
        playing = true;
        showListening();
    }

    /** Back to the idle orb. */
    public void stop() {
        playing = false;
        showNotListening();
    }

    public boolean isPlaying() {
        return playing;
    }
}
