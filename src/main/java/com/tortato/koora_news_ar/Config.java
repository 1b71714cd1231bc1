/*
 * Holds app-wide settings: the preferences file name, the selectable themes, the base URL that
 * ApiClient builds against, an ads switch, a mutable night-mode flag, and a helper that forces
 * right-to-left layout.
 */
package com.tortato.koora_news_ar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Config {

    public static final String DEF_SHAREF_PREF = "koora_news_prefs";

    /**
     * Indexed by a stored preference: index 1 gives AppTheme_Green in the tests.
     */
    public static final int[] themes = {R.style.AppTheme, R.style.AppTheme_Green};

    // The WordPress site: the local stand-in unless the site.url property names another.
    public static final String SITE_URL = System.getProperty("site.url", "http://localhost:8089/");

    public static final boolean ENABLE_ADS = true;

    public static boolean nightModeOn = false;

    public static void switchLayoutDirection(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The Arabic locale gives a right-to-left layout direction.
        configuration.setLayoutDirection(new Locale("ar"));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
