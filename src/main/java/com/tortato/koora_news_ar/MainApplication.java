/*
 * Application subclass holding ADCOUNTER, a static counter shared process-wide.
 */
package com.tortato.koora_news_ar;

import android.app.Application;

public class MainApplication extends Application {

    public static int ADCOUNTER;
}
