/*
 * Checks that the report screen loads the saved address. Only a qrScan address may open the login
 * scanner, just once, carrying the session from the URL. The screen must close when nothing is
 * saved.
 */
package com.beltetor.liverestreport;

import static com.beltetor.liverestreport.QRReaderActivityTest.prefs;
import static com.beltetor.liverestreport.QRReaderActivityTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.beltetor.liverestreport.utility.UtilityFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void showsSavedAddressAndQrScanPageOpensLoginScannerOnce() throws Exception {
        prefs().edit().putString("h", "127.0.0.1").putString("p1", "8081").apply();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        // Built from h and p1 alone.
        assertEquals("http://127.0.0.1:8081/", web.getLastLoadedUrl());

        // The object the page script calls, fetched by the name it was registered under.
        MyJavaScriptInterface android = (MyJavaScriptInterface) web.getJavascriptInterface("Android");
        android.onUrlChange("http://127.0.0.1:8081/reports");
        // An ordinary page address opens nothing.
        assertNull(started(activity));
        UUID session = UUID.randomUUID();
        android.onUrlChange("http://127.0.0.1:8081/qrScan/" + session);
        // The same address twice, as the two WebView callbacks can produce, must still yield one
        // login screen.
        android.onUrlChange("http://127.0.0.1:8081/qrScan/" + session);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRLiveRestActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Login", login.getStringExtra("OC"));
        // The UUID after /qrScan/ becomes the shared session, which is later sent as the Session
        // header.
        assertEquals(session, UtilityFunction.getInstance().session);
        assertNull(started(activity));
    }

    @Test
    public void closesWithNoSavedAddress() {
        assertTrue(Robolectric.buildActivity(ReportActivity.class).setup().get().isFinishing());
    }
}
