/*
 * Shows the error_page layout and nothing else, with no listeners and no intent extras read.
 */
package com.obberel.mrbee.activity.buycloud.retrieve;

import android.app.Activity;
import android.os.Bundle;

import com.obberel.mrbee.R;

/**
 * 这个界面做为一个错误页面
 */
public class Errorpage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.error_page);
    }
}
