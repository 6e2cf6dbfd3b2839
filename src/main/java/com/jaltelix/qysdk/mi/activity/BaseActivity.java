package com.jaltelix.qysdk.mi.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaltelix.qysdk.mi.SDKHolder;

/**
 * Starts the channel SDK and the ad SDK before the launch screen asks for its ad.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKHolder.getInstance().init(this);
    }
}
