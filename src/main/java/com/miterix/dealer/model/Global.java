package com.miterix.dealer.model;

import android.content.SharedPreferences;

public class Global {

    public static SharedPreferences spGlobal;
    public static SharedPreferences.Editor edGlobal;
    // The stand-in server of stubs/ listens here.
    public static String SERVER_URL = "http://127.0.0.1:8000/";
}
