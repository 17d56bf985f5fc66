/*
 * Posts a request body to a URL through one shared OkHttpClient and returns the whole reply body
 * as text. execute() blocks, so callers run it off the main thread, as RenewalActivity does.
 */
package com.miterix.dealer.netutil;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts request bodies to the dealer's server and returns the reply's body.
 */
public class WebServiceClient {

    private static final OkHttpClient client = new OkHttpClient();

    public WebServiceClient(Context context) {
    }

    public String sendDataToServerNew(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
