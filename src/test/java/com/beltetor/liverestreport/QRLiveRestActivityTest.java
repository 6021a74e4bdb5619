/*
 * Robolectric tests of the scanner screen in login mode, where the extra OC is "Login". A valid
 * code must save the settings, post its login id once with the session header to a mock login
 * server, open the reports and close. Bad input must post nothing. Codes go straight into the
 * scanner's registered callback through the helpers from QRReaderActivityTest.
 */
package com.beltetor.liverestreport;

import static com.beltetor.liverestreport.QRReaderActivityTest.CODE;
import static com.beltetor.liverestreport.QRReaderActivityTest.LOGIN_ID;
import static com.beltetor.liverestreport.QRReaderActivityTest.callback;
import static com.beltetor.liverestreport.QRReaderActivityTest.prefs;
import static com.beltetor.liverestreport.QRReaderActivityTest.saved;
import static com.beltetor.liverestreport.QRReaderActivityTest.scan;
import static com.beltetor.liverestreport.QRReaderActivityTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.beltetor.liverestreport.utility.UtilityFunction;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class QRLiveRestActivityTest {

    private static ActivityController<QRLiveRestActivity> login(boolean camera) {
        if (camera) {
            // Granting before setup decides whether the screen starts decoding at once or asks for
            // the camera first.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(QRLiveRestActivity.class, new Intent().putExtra("OC", "Login")).setup();
    }

    private static DecoratedBarcodeView scanner(QRLiveRestActivity activity) {
        return activity.findViewById(R.id.barcode_scanner_qrLiveRest);
    }

    /** Waits up to five seconds for the login task to end the screen. */
    private static boolean finishes(QRLiveRestActivity activity) throws InterruptedException {
        // The login answer arrives off the main thread, hence polling instead of a single check;
        // 100 tries of 50 ms set the limit.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        return activity.isFinishing();
    }

    @Test
    public void loginCodeIsSavedPostedAndOpensReports() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"Return\":true}"));
        server.start();
        UUID session = UUID.randomUUID();
        UtilityFunction.getInstance().session = session;
        QRLiveRestActivity activity = login(true).get();
        // continuous decoding reports the same code on several frames
        String code = CODE.replace("8082", String.valueOf(server.getPort()));
        scan(scanner(activity), code);
        // The duplicate scan must not start a second screen.
        scan(scanner(activity), code);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST /api/ApiLogin HTTP/1.1", request.getRequestLine());
        assertEquals(session.toString(), request.getHeader("Session"));
        // Gson's form of ApiLoginModel carrying the scanned ad value.
        assertEquals("{\"LoginKey\":\"" + LOGIN_ID + "\"}", request.getBody().readUtf8());
        // lp is stored as the mock port, so the saved settings point at the server really used.
        assertEquals("127.0.0.1 8081 " + LOGIN_ID + " " + server.getPort(), saved());
        assertEquals(ReportActivity.class.getName(), started(activity));
        // getNextStartedActivity consumes the intent it returns, so this null proves
        // ReportActivity was opened only once.
        assertNull(started(activity));
        assertTrue(finishes(activity));
        server.shutdown();
    }

    @Test
    public void incompleteOrInvalidCodeOrNoLoginModePostsNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String port = String.valueOf(server.getPort());
        UtilityFunction.getInstance().session = UUID.randomUUID();
        QRLiveRestActivity activity = login(true).get();
        scan(scanner(activity), "ABC-123");
        assertNull(started(activity));
        // Renaming "ad" leaves the code without a login id: nothing is saved, yet the reports
        // screen opens.
        scan(scanner(activity), CODE.replace("8082", port).replace("\"ad\"", "\"x\""));
        assertFalse(prefs().contains("h"));
        assertEquals(ReportActivity.class.getName(), started(activity));

        // Without the OC extra the screen is not in login mode, and even a complete code neither
        // saves nor opens anything.
        QRLiveRestActivity plain = Robolectric.buildActivity(QRLiveRestActivity.class).setup().get();
        scan(scanner(plain), CODE.replace("8082", port));
        assertNull(started(plain));
        assertFalse(prefs().contains("h"));

        QRLiveRestActivity badId = login(true).get();
        // "1234" replaces the UUID login id, and the screen still closes.
        scan(scanner(badId), CODE.replace("8082", port).replace(LOGIN_ID, "1234"));
        assertTrue(finishes(badId));
        // Covers all three screens above: the server had nothing queued and must have received no
        // request at all.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        server.shutdown();
    }

    @Test
    public void cameraIsAskedForAndScanningStartsOnceGranted() throws Exception {
        // No grant, so setup ends in a permission request instead of decoding.
        ActivityController<QRLiveRestActivity> controller = login(false);
        QRLiveRestActivity activity = controller.get();
        assertEquals(130, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(callback(scanner(activity)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The 0 is PackageManager.PERMISSION_GRANTED; idling the main looper lets any work the
        // handler posted run before the check.
        activity.onRequestPermissionsResult(130, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(callback(scanner(controller.get())));
        // Login mode must survive the permission round trip.
        assertEquals("Login", controller.get().getIntent().getStringExtra("OC"));
    }

    @Test
    public void layoutButtonsAndKeysReachTheScanner() throws Exception {
        QRLiveRestActivity activity = login(false).get();
        DecoratedBarcodeView view = scanner(activity);
        activity.findViewById(R.id.btnPause).performClick();
        // Pause releases the camera instance, resume creates it again, and scan registers a decode
        // callback.
        assertNull(view.getBarcodeView().getCameraInstance());
        activity.findViewById(R.id.btnResume).performClick();
        assertNotNull(view.getBarcodeView().getCameraInstance());
        activity.findViewById(R.id.btnScan).performClick();
        assertNotNull(callback(view));
        // true means the screen consumes the volume key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void backLandsOnReports() {
        QRLiveRestActivity activity = login(true).get();
        // Back closes the scanner and opens the reports in its place.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ReportActivity.class.getName(), started(activity));
    }
}
