/*
 * Starts the system speech recognizer for free-form Chinese speech. The activity gets the result
 * in onActivityResult under REQUEST_VOICE, with the recognised texts in
 * RecognizerIntent.EXTRA_RESULTS.
 */
package com.belmedor.cash.carsystem.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Toast;

/**
 * 语音输入：打开系统的语音识别界面
 */
public class RecordUtil {

    /**
     * The request code that the activity's onActivityResult must match.
     */
    public static final int REQUEST_VOICE = 1001;

    private final Activity activity;

    public RecordUtil(Activity activity) {
        this.activity = activity;
    }

    public void showVoiceDialog() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        try {
            activity.startActivityForResult(intent, REQUEST_VOICE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未找到语音识别应用", Toast.LENGTH_SHORT).show();
        }
    }
}
