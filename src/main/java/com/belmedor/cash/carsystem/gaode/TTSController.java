package com.belmedor.cash.carsystem.gaode;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Speaks the navigation texts with the app's speech synthesizer.
 */
public class TTSController {

    private final SpeechSynthesizer mTts;

    public TTSController(Context context) {
        // The app's shared synthesizer.
        mTts = SpeechSynthesizer.createSynthesizer(context.getApplicationContext(), null);
    }

    public void playText(String text, SynthesizerAdapter listener) {
        mTts.startSpeaking(text, listener);
    }

    /**
     * Stops the text being spoken. The shared synthesizer itself stays for the other screens.
     */
    public void destroy() {
        mTts.stopSpeaking();
    }

    /**
     * A SynthesizerListener doing nothing; override the callbacks needed.
     */
    public class SynthesizerAdapter implements SynthesizerListener {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    }
}
