package com.melteza.android.oceanking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easyndk.classes.AndroidNDKHelper;
import com.obdenex.fbndk.FBNDKManager;
import com.obdenex.fbndk.FacebookHelper;

/**
 * The app's launcher activity. It publishes itself through s_Context and s_Activity for the game
 * side's static helpers, sets up Facebook and joins the Facebook bridge to this activity and to
 * the native game.
 */
public class BanCaSieuThi_2dx extends Activity {
    public static Context s_Context;
    public static Activity s_Activity;

    public static Context getContext() {
        return s_Context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_Context = this;
        s_Activity = this;

        FacebookHelper.getInstance().setUpFacebook();
        FBNDKManager fbndkManager = new FBNDKManager(this);
        fbndkManager.mCurrentContext = this;
        FacebookHelper.getInstance().setFBNDKManager(fbndkManager);
        AndroidNDKHelper.SetNDKReceiver(fbndkManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
