/*
 * Shared base screen that every activity in the app extends. On creation it picks a text-size
 * theme from a stored setting, registers the screen with AppManager, and shows a blocking prompt
 * when GPS is off. It also creates one process-wide speech synthesizer on first use and opens the
 * "ApplicationVariable" preferences file. Subclasses then rely on its helpers: startSpeaking,
 * volume-key handling, typed preference get/put wrappers, and the cookie string sent as a request
 * header, plus device id, driver id and audit state, all kept in that same file. The instance
 * helpers write through the editor field, which exists only after onCreate has run; the static
 * helpers reopen the file from any Context, so they work before that.
 */
package com.garretor.conveniencecardriver.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.utils.AppManager;
import com.garretor.conveniencecardriver.utils.FileUtils;
import com.garretor.conveniencecardriver.utils.FontManager;
import com.garretor.conveniencecardriver.utils.SharedPreferenceUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.net.HttpCookie;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so all activities share it: the first activity to run initVoice creates it, and
     * startSpeaking does nothing until then.
     */
    private static SpeechSynthesizer mTts;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    AudioManager audioManager;
    /**
     * Evaluated for the runtime subclass before onCreate runs, so initGPS can skip its prompt when
     * the subclass is StartActivity.
     */
    private String className=getClass().getSimpleName();
    @Override
    @SuppressLint({"CommitPrefEdits","InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored size code picks the theme: -1 or 3 gives large, 2 gives medium, and any other
        // value (for example 0 or 1) gives small; setTheme runs before any setContentView so
        // inflated views pick it up.
        int mode = SharedPreferenceUtil.getInt(this, "textsize");
        if (mode == -1 || mode == 3) {// 默认
            setTheme(R.style.Theme_Large);
        } else if (mode == 2) {
            setTheme(R.style.Theme_Medium);
        } else {
            setTheme(R.style.Theme_Small);
        }

        // Subclasses usually call setContentView again (CarApprove does), which replaces this base
        // layout but keeps the theme set above.
        setContentView(R.layout.activity_base);
        AppManager.getAppManager().addActivity(this);
       audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initGPS();
        initVoice();
        //初始化preferences和editor
        preferences = getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        // A single editor is kept for the activity's life and reused by every instance put/remove
        // helper below, each of which commits at once.
        editor = preferences.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initVoice() {
        // The null check makes creation happen once per process; later activities reuse the
        // existing synthesizer and its parameters.
        if (mTts == null) {
            //初始化时传入InitListener
            mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
            // Parameters are set right after creation rather than in onInit, because the init
            // listener ignores its result code.
            setParam();
        }
    }

    /**
     * Every callback is empty, so progress, completion and synthesis errors are all ignored.
     */
    private static SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * Static so any class can speak without an activity reference; the message is silently dropped
     * while no synthesizer exists.
     */
    public static void startSpeaking(String msg) {
        if (mTts != null) {
            //启动合成
            mTts.startSpeaking(msg, mTtsListener);
        }
    }


    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        mTts.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        mTts.setParameter("voice_name", "xiaoyan");
        //设置合成语速
        mTts.setParameter("speed", "50");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "50");
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
        // 设置音频保存格式
        mTts.setParameter("audio_format", "wav");
        // The synthesized audio is saved to external storage when FileUtils reports an SD card,
        // otherwise to the app's private files directory; both paths end in /msc/tts.wav.
        if (FileUtils.hasSdcard()) {
            mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()
                    + "/msc/tts.wav");
        } else {
            mTts.setParameter("tts_audio_path", getFilesDir()
                    + "/msc/tts.wav");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return true so the default handler does not also change the volume; every
        // other key goes to the superclass and returns its result.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                raiseVoice();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                lowerVoice();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    public void lowerVoice() {
        // Adjusts the music stream, which is the stream the synthesizer plays on (stream_type "3"
        // equals STREAM_MUSIC), so the volume keys control the speech volume; the flags show the
        // volume UI and play a feedback sound.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    public void raiseVoice() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 初始化GPS
     */
    @SuppressLint("NewApi")
    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //如果gps没有打开并且不是运行StartActivity界面，则弹出提示框
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !"StartActivity".equals(className)) {
            // Uses a custom view inside a Holo light dialog theme, with a transparent window
            // background so only the inflated layout is visible.
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this,
                    android.R.style.Theme_Holo_Light_Dialog);
            View v = LayoutInflater.from(BaseActivity.this).inflate(
                    R.layout.dialog_confirm_arrived_end_position_layout, null);
            TextView dialogTitle = (TextView) v
                    .findViewById(R.id.dialogTitle);
            TextView dialogMessage = (TextView) v
                    .findViewById(R.id.dialogMessage);
            Button ArrivedDialogLeftButton = (Button) v
                    .findViewById(R.id.ArrivedDialogLeftButton);
            // The left button is hidden, so the right button, which opens location settings, is
            // the only visible way to close the dialog.
            ArrivedDialogLeftButton.setVisibility(View.GONE);
            Button ArrivedDialogRightButton = (Button) v
                    .findViewById(R.id.ArrivedDialogRightButton);

            dialogTitle.setText("系统提示");
            dialogMessage.setText("您的GPS没有打开，请手动打开!");
            builder.setView(v);
            final AlertDialog ad = builder.create();
            ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            if (!ad.isShowing()) {
                ad.show();
                // Together with setCancelable(false), this stops both the back key and taps
                // outside the dialog from dismissing it.
                ad.setCanceledOnTouchOutside(false);
                ad.setCancelable(false);
            }

            WindowManager manager = getWindowManager();
            @SuppressWarnings("deprecation")
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            WindowManager.LayoutParams params = ad.getWindow().getAttributes();
            // The dialog width is the screen width minus 40 pixels; for example a 1080-pixel-wide
            // display gives a 1040-pixel dialog. It is applied after show so it changes the window
            // that is already displayed.
            params.width = width - 40;
            ad.getWindow().setAttributes(params);

            ArrivedDialogLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            ArrivedDialogRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    //跳转到GPS设置的界面
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opens the system location-source settings with request code 0.
                    startActivityForResult(intent, 0);
                }
            });
        }
    }

    /**
     * 设置图标字体
     */
    public void setTextViewTypeface(TextView textView) {
        // Loads the Font Awesome asset and hands it to FontManager, so icon glyphs in the
        // TextView's text draw as icons.
        Typeface iconFont = FontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(textView, iconFont);
    }

    /**
     * 显示吐司，短
     */
    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 覆写同一key值
     */
    public void putStringToPreferences(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously, so a value put here can be read back immediately, even
        // through another SharedPreferences instance.
        editor.commit();
    }

    public void putIntToPreferences(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBooleanToPreferences(String key, boolean isTrue) {
        editor.putBoolean(key, isTrue);
        editor.commit();
    }

    /**
     * The boxed Long is unboxed by putLong, so passing null throws a NullPointerException.
     */
    public void putLongToPreferences(String key, Long time) {
        editor.putLong(key, time);
        editor.commit();
    }

    public String getStringFromPreferences(String key) {
        // The getters fall back to null, -1, false and 0L; a caller cannot tell a stored -1 or
        // false from a missing key.
        return preferences.getString(key, null);
    }

    public int getIntFromPreferences(String key) {
        return preferences.getInt(key, -1);
    }

    public Boolean getBooleanFromPreferences(String key) {
        return preferences.getBoolean(key, false);
    }

    public Long getLongFromPreferences(String key) {
        return preferences.getLong(key, 0L);
    }

    public void removeValueWithKeyFromPreferences(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void removeAllFromPreferences() {
        // Empties the whole ApplicationVariable file, including deviceId, driverId, cookieInfo and
        // aduitState.
        editor.clear();
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so that AppManager drops the screen when it is
        // destroyed.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Joins each cookie's toString with ";" and adds no trailing separator: cookies a=1 and b=2
     * give "a=1;b=2". A null or empty list gives an empty string.
     */
    public static String parseCookieInfo(List<HttpCookie> responseCookies) {
        StringBuilder stringBuilder = new StringBuilder();
        if (responseCookies != null && responseCookies.size() > 0) {
            for (int i = 0; i < responseCookies.size(); i++) {
                if (i != responseCookies.size() - 1) {
                    stringBuilder.append(responseCookies.get(i).toString()).append(";");
                } else {
                    stringBuilder.append(responseCookies.get(i).toString());
                }
            }
        }
        return stringBuilder.toString();
    }

    public void saveCookieInfo(Context context, String cookieInfo) {
        // Writes through the instance editor, so it works only after onCreate; getCookieInfo reads
        // the same key.
        editor.putString("cookieInfo", cookieInfo);
        editor.commit();
    }

    public static String getCookieInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        String cookieInfo = preferences.getString("cookieInfo", "");
        StringBuilder stringBuilder = new StringBuilder();
        String deviceID = preferences.getString("deviceId", "");
        // Produces "cookieDeviceId=<deviceId>;<cookieInfo>"; for example deviceId d1 and
        // cookieInfo a=1;b=2 give "cookieDeviceId=d1;a=1;b=2". A missing value reads as empty.
        stringBuilder.append("cookieDeviceId").append("=").append(deviceID).append(";").append(cookieInfo);
        return stringBuilder.toString();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        // Unlike getCookieInfo, this returns null when no device id has been saved.
        return preferences.getString("deviceId", null);
    }

    public void saveDeviceId(String deviceId) {
        editor.putString("deviceId", deviceId);
        editor.commit();
    }

    public static void saveDriverId(Context context, String driverId) {
        SharedPreferences preferences = context.getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        // The static writers use apply, which updates memory at once but writes to disk in the
        // background, unlike the instance helpers' commit.
        preferences.edit().putString("driverId", driverId).apply();
    }

    public static String getDriverId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        return preferences.getString("driverId", null);
    }

    public static void removeDriverId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        preferences.edit().remove("driverId").apply();
    }
    public static void savAduitState(Context context, int aduitState) {
        SharedPreferences preferences = context.getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        preferences.edit().putInt("aduitState", aduitState).apply();
    }

    public static int getAduitState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ApplicationVariable", MODE_PRIVATE);
        // An audit state that was never saved reads as 0.
        return preferences.getInt("aduitState", 0);
    }
}
