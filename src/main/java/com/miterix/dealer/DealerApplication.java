package com.miterix.dealer;

import android.app.Application;

import com.miterix.dealer.model.Global;

/**
 * Opens the app's preferences before any activity runs, so every screen finds Global.spGlobal set.
 */
public class DealerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.spGlobal = getSharedPreferences("dealer", MODE_PRIVATE);
        Global.edGlobal = Global.spGlobal.edit();
    }
}
