/*
 * WebView subclass with only the two-argument constructor, the one that XML layout inflation uses.
 */
package com.tortato.koora_news_ar.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
