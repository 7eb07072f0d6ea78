package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身：讯飞语音 SDK 的语音合成器，代替语音引擎。
 * 创建时在主线程报告初始化成功；startSpeaking 记下要说的文字，并在主线程依次回调开始和完成。
 * 静态 getSpokenTexts 列出说过的文字（运行和测试用）。
 */
public class SpeechSynthesizer {
    private static final List<String> spokenTexts = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Runnable speakBegin;
    private Runnable speakCompleted;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** 说过的文字，按时间先后 */
    public static List<String> getSpokenTexts() {
        return spokenTexts;
    }

    /** key 为 "params" 且 value 为 null 时清空参数 */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /**
     * No audio is made: only onSpeakBegin and then onCompleted(null) are posted, while the iFlytek
     * SDK also reports buffer and speaking progress.
     */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        // 打断正在说的
        stopSpeaking();
        spokenTexts.add(text);
        if (listener != null) {
            speakBegin = new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakBegin();
                }
            };
            speakCompleted = new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(null);
                }
            };
            handler.post(speakBegin);
            handler.post(speakCompleted);
        }
        return 0;
    }

    public void stopSpeaking() {
        if (speakBegin != null) {
            handler.removeCallbacks(speakBegin);
            handler.removeCallbacks(speakCompleted);
            speakBegin = null;
            speakCompleted = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
