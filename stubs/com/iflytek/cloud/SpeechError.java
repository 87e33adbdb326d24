// Stand-in for com.iflytek.cloud.SpeechError: the error a speaking callback reports.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
