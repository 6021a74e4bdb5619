/*
 * Tests the manual address form. A typed IP and port are saved with default values for the rest
 * and open the reports. An empty field, or settings already stored, save nothing.
 */
package com.beltetor.liverestreport;

import static com.beltetor.liverestreport.QRReaderActivityTest.prefs;
import static com.beltetor.liverestreport.QRReaderActivityTest.saved;
import static com.beltetor.liverestreport.QRReaderActivityTest.started;
import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Types into both fields and presses OK in one step; each call builds a fresh screen.
     */
    private static SettingActivity fill(String ip, String port) {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editIP)).setText(ip);
        ((EditText) activity.findViewById(R.id.editPort)).setText(port);
        activity.findViewById(R.id.btnManuelOK).performClick();
        return activity;
    }

    @Test
    public void typedAddressIsSavedAndOpensReports() {
        SettingActivity activity = fill("127.0.0.1", "8081");
        // The double space means ad is stored as an empty string, and lp falls back to 8080.
        assertEquals("127.0.0.1 8081  8080", saved());
        assertFalse(prefs().getString("Settings", "").isEmpty());
        assertEquals(ReportActivity.class.getName(), started(activity));
    }

    @Test
    public void emptyFieldOrSavedSettingsSaveNothing() {
        SettingActivity activity = fill("127.0.0.1", "");
        // The warning toast shown for an empty field.
        assertEquals("L\u00fctfen Bo\u015f Alanlar\u0131 Doldurunuz", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("h"));
        assertNull(started(activity));

        prefs().edit().putString("Settings", "{}").apply();
        // With Settings present the screen opens the reports without saving the new address; the
        // final null shows it did so only once.
        activity = fill("127.0.0.1", "9000");
        assertEquals(ReportActivity.class.getName(), started(activity));
        assertFalse(prefs().contains("h"));
        assertNull(started(activity));
    }
}
