/*
 * Loads the saved report site in a WebView and hands every address the page reaches to the
 * JavaScript object named Android. It first registers itself with the shared UtilityFunction,
 * which is what makes the preferences readable. It closes before building the view when either
 * value is missing.
 */
package com.beltetor.liverestreport;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltetor.liverestreport.utility.UtilityFunction;

/**
 * Kayıtlı http://IP:port/ adresindeki raporları web view da gösterir
 */
public class ReportActivity extends AppCompatActivity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // MyJavaScriptInterface login ekranını bu ekrandan açar
        UtilityFunction.getInstance().SetContext(this);
        // pref is only set by SetContext, so the call above must come first or this is null.
        SharedPreferences pref = UtilityFunction.getInstance().pref;
        String ip = pref.getString("h", "");
        String port = pref.getString("p1", "");
        // adres kaydedilmemişse alttaki ekrana dönüyoruz
        if (ip.equals("") || port.equals("")) {
            finish();
            return;
        }
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
        // site adresini sayfayı yenilemeden de değiştirir, her değişimde adres arayüze bildiriliyor
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both callbacks inject the same script, so one navigation can report the same URL
                // twice. ReportActivityTest expects the login scanner to open only once even then.
                view.loadUrl("javascript:Android.onUrlChange(window.location.href)");
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                view.loadUrl("javascript:Android.onUrlChange(window.location.href)");
            }
        });
        webView.loadUrl("http://" + ip + ":" + port + "/");
    }
}
