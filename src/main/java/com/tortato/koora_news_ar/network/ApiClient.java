/*
 * Gives every caller one lazily built Retrofit for the WordPress site and turns failed answers
 * into readable text. The client parses JSON with Gson and runs callbacks on the main thread, so
 * callers can update views from them. errorMessage prefers the message field of the error body and
 * falls back to the HTTP status.
 */
package com.tortato.koora_news_ar.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.tortato.koora_news_ar.Config;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Config.SITE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    // The message of a WordPress error answer, else the HTTP status.
    public static String errorMessage(Response<?> response) {
        try {
            // For a body such as {"message":"Invalid post ID."} this returns Invalid post ID.; a
            // null, non-JSON or message-less body gives, for example, 404 Not Found.
            return new JsonParser().parse(response.errorBody().string()).getAsJsonObject().get("message").getAsString();
        } catch (Exception e) {
            return response.code() + " " + response.message();
        }
    }
}
