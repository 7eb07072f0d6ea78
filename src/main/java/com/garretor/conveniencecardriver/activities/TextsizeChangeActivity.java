/*
 * Lets the user pick a text size and then return to settings. Each of three buttons saves 1, 2 or
 * 3 under the textsize preference and opens SettingActivity without finishing this screen. The
 * title view and the back key both close it through AppManager.
 */
package com.garretor.conveniencecardriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.utils.AppManager;
import com.garretor.conveniencecardriver.utils.SharedPreferenceUtil;

public class TextsizeChangeActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textsizechange);
        initView();
    }



    private void initView() {

        // One listener serves all three size buttons, told apart by view id; ids it does not know
        // are ignored.
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.text_small:
                        SharedPreferenceUtil.putInt(TextsizeChangeActivity.this,"textsize",1);
                        // This screen is not finished here, so it stays under the settings screen
                        // it opens.
                        startActivity(new Intent(TextsizeChangeActivity.this,SettingActivity.class)); //页面跳转
                        break;
                    case R.id.text_medium:
                        SharedPreferenceUtil.putInt(TextsizeChangeActivity.this,"textsize",2);
                        startActivity(new Intent(TextsizeChangeActivity.this,SettingActivity.class));  //页面跳转
                        break;
                    case R.id.text_large:
                        SharedPreferenceUtil.putInt(TextsizeChangeActivity.this,"textsize",3);
                        startActivity(new Intent(TextsizeChangeActivity.this,SettingActivity.class));
                        break;
                }
            }
        };
        findViewById(R.id.text_small).setOnClickListener(listener);
        findViewById(R.id.text_medium).setOnClickListener(listener);
        findViewById(R.id.text_large).setOnClickListener(listener);

        // The title view doubles as the back control and is handled by this activity's own
        // onClick.
        TextView title = (TextView) findViewById(R.id.userInfoBack);
        setTextViewTypeface(title);
        title.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after AppManager finishes this activity; every other key goes to the
        // default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.userInfoBack:
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }


}
