/*
 * Robolectric tests of the setup scanner, together with helpers the other screen tests import. The
 * helpers cover preference access, a reflective hook on the decode callback and a reader of
 * started screens. A setup code is JSON with h, p1, ad and lp, the same keys SetSettings writes.
 */
package com.beltetor.liverestreport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.SourceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QRReaderActivityTest {
    static final String LOGIN_ID = "6f1c2a3b-4d5e-4f60-8a7b-9c0d1e2f3a4b";
    /**
     * lp 8082 is the value the login tests replace with their mock server's port.
     */
    static final String CODE = "{\"h\":\"127.0.0.1\",\"p1\":\"8081\",\"ad\":\"" + LOGIN_ID + "\",\"lp\":\"8082\"}";

    static SharedPreferences prefs() {
        // Same file name as UtilityFunction uses; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    /** The saved h, p1, ad and lp, space separated. */
    static String saved() {
        SharedPreferences prefs = prefs();
        return prefs.getString("h", null) + " " + prefs.getString("p1", null) + " "
                + prefs.getString("ad", null) + " " + prefs.getString("lp", null);
    }

    static BarcodeCallback callback(DecoratedBarcodeView view) throws Exception {
        // Reads BarcodeView's private field, which stays null until the screen starts decoding. A
        // library build without that field name makes this throw NoSuchFieldException.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (BarcodeCallback) field.get(view.getBarcodeView());
    }

    /** Hands a decoded code to the callback the screen registered, as the camera would. */
    static void scan(DecoratedBarcodeView view, String text) throws Exception {
        // A 16×16 NV21 frame needs 16·16·3/2 = 384 bytes, a full luma plane plus quarter-size
        // chroma; the crop covers the whole frame.
        SourceData frame = new SourceData(new byte[16 * 16 * 3 / 2], 16, 16, ImageFormat.NV21, 0);
        frame.setCropRect(new Rect(0, 0, 16, 16));
        // Throws a NullPointerException if no callback has been registered yet.
        callback(view).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), frame));
    }

    private QRReaderActivity start(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(QRReaderActivity.class, intent).setup().get();
    }

    /** The class of the next activity started, or null. */
    static String started(Activity activity) {
        // Consumes the intent it returns, so each later call sees the next start or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void setupCodeSavesSettingsShowsFrameAndOpensReports() throws Exception {
        QRReaderActivity activity = start(new Intent());
        scan(activity.findViewById(R.id.barcode_scanner), CODE);

        assertEquals("127.0.0.1 8081 " + LOGIN_ID + " 8082", saved());
        // The whole model is also stored as JSON under Settings, the marker the last test relies
        // on.
        assertFalse(prefs().getString("Settings", "").isEmpty());
        // The decoded frame is shown as a preview image.
        assertNotNull(((ImageView) activity.findViewById(R.id.barcodePreview)).getDrawable());
        assertEquals(ReportActivity.class.getName(), started(activity));
    }

    @Test
    public void incompleteOrNonJsonCodeSavesNothingAndIsReadAgainOnlyAfterRefresh() throws Exception {
        String incomplete = "{\"h\":\"127.0.0.1\",\"p1\":\"8081\",\"lp\":\"8082\"}";
        QRReaderActivity activity = start(new Intent());
        DecoratedBarcodeView view = activity.findViewById(R.id.barcode_scanner);
        scan(view, "ABC-123");
        assertNull(started(activity));
        // Without ad nothing is saved, not even Settings, yet the reports open.
        scan(view, incomplete);
        assertFalse(prefs().contains("h"));
        assertEquals("", prefs().getString("Settings", ""));
        assertEquals(ReportActivity.class.getName(), started(activity));

        // This screen ignores further codes once it has acted on one.
        scan(view, incomplete);
        assertNull(started(activity));

        // Refresh restarts this screen with its own intent, and the fresh instance reads codes
        // again.
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(QRReaderActivity.class.getName(), started(activity));
        QRReaderActivity again = start(activity.getIntent());
        scan(again.findViewById(R.id.barcode_scanner), incomplete);
        assertEquals(ReportActivity.class.getName(), started(again));
    }

    @Test
    public void savedSettingsGoStraightToReports() {
        // Any stored Settings value, even "{}", counts as already set up.
        prefs().edit().putString("Settings", "{}").apply();
        assertEquals(ReportActivity.class.getName(), started(start(new Intent())));
    }
}
