/*
 * Called from JavaScript in a WebView whenever the page URL changes. The first time a URL
 * containing "qrScan" arrives, its last path segment becomes the shared session UUID and the QR
 * scanner opens in login mode.
 */
package com.beltetor.liverestreport;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.beltetor.liverestreport.utility.UtilityFunction;

import java.util.UUID;

/**
 *  webView da yüklenen url yi sorgulayan js arayüzü
 */
class MyJavaScriptInterface {
    String lastUrl = "";

    @JavascriptInterface
    public void onUrlChange(String url) throws InterruptedException {
        if(url.contains("qrScan")) {
            // Repeated reports of the same URL are ignored, so the scanner is not opened twice.
            if(url.equals(lastUrl)){
                return;
            }
            lastUrl = url;
            String[] items = url.split("/");
            String sessionKey = items[items.length-1];
            UtilityFunction.getInstance().session = UUID.fromString(sessionKey);

            Intent intent = new Intent(UtilityFunction.getInstance().aContext, QRLiveRestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("OC","Login");
            UtilityFunction.getInstance().aClass.startActivity(intent);
            Log.d("qrScan", "qrScan enable");
        }
        Log.d("qrUrl", "onUrlChange"+url);
    }
}
