/*
 * Camera screen that continuously decodes QR and Code 39 codes and, in login mode, turns a JSON
 * code into connection settings. A scanned object's "h", "p1", "ad" and "lp" strings fill a
 * SettingsModel. That model is saved to the "MyPrefsFile" preferences and put on the
 * UtilityFunction singleton. A SendData task then posts the login key with those settings and the
 * singleton's session UUID, while ReportActivity opens at once. The camera view is paused and
 * resumed with the activity, and SendData finishes the activity once its request is done.
 */
package com.beltetor.liverestreport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.beltetor.liverestreport.Api.IApiLogin;
import com.beltetor.liverestreport.Api.RestClient;
import com.beltetor.liverestreport.Api.ReturnObject;
import com.beltetor.liverestreport.models.ApiLoginModel;
import com.beltetor.liverestreport.models.SettingsModel;
import com.beltetor.liverestreport.utility.Utility;
import com.beltetor.liverestreport.utility.UtilityFunction;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class QRLiveRestActivity extends AppCompatActivity implements JSONConverter {

    private DecoratedBarcodeView barcodeView;
    /**
     * Last decoded text. Continuous decoding reports the same code again and again, and this lets
     * the callback skip the repeats.
     */
    private String qrResult;
    SettingsModel settingsModel;
    /**
     * True only in login mode; without it a decoded code is parsed and then ignored.
     */
    boolean isLoginQr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrlive_rest);
        settingsModel = new SettingsModel();
        barcodeView = findViewById(R.id.barcode_scanner_qrLiveRest);
        String value = getIntent().getStringExtra("OC");
        // An "OC" extra, such as the "Login" value sent by MyJavaScriptInterface, switches login
        // mode on.
        if(value!=null && value !="")
            isLoginQr = true;

        // if the device does not have camera permission yet, request it.
        if (Utility.checkPermissionCAMERA(this)) {
            List< BarcodeFormat > formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
            // Without camera permission this whole setup is skipped, so nothing is decoded until
            // the permission callback recreates the activity.
            barcodeView.getBarcodeView().getCameraSettings().setAutoFocusEnabled(true);

            // okuma işlemi gerçekleştiriliyor
            barcodeView.decodeContinuous(callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 130 is handled, and the grant is checked against the current
        // permission state rather than grantResults.
        switch (requestCode) {
            case 130: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // onCreate again sets the scanner up, now that the camera is allowed
                    recreate();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen, and the reports screen is then started as a
        // new activity.
        Intent intent = new Intent(this,ReportActivity.class);
        startActivity(intent);
    }

    /**
     * Uygulama varsayılan da çalıştığı anda işlem yapıyor
     */
    @Override protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    /**
     *  uygulama duraklatıldığı anda veya başka işleme geçildiği anda işlem yapıyor
     */
    @Override protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    /**
     * barkod oku butonuna basıldığı anda işlem yapıyor
     */
    public void triggerScan(View view) {
        // The normal scan method
        barcodeView.decodeSingle(callback);
    }

    /**
     * barkod okuma işlemi
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            //Eğer qr okunamamışsa veya aynı kod tekrar okunmuşsa işlem yapmıyoruz
            if(result.getText() == null || result.getText().equals(qrResult)) {
                return;
            }
            // Stored before the JSON check, so a non-JSON code is also skipped on later reads.
            qrResult = result.getText();

            JSONObject jsonObject = converttoJSON(qrResult);
            // JSON olmayan kod (ör. Code 39) için işlem yapmıyoruz
            if(jsonObject == null) {
                return;
            }
            // eğer qr kod ile login işlemi ise
            if(isLoginQr){
                try {
                    settingsModel.setIpAddress(jsonObject.getString("h"));
                    settingsModel.setPort(jsonObject.getString("p1"));
                    settingsModel.setLoginId(jsonObject.getString("ad"));
                    settingsModel.setloginPort(jsonObject.getString("lp"));
                    SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("h", settingsModel.getIpAddress());
                    editor.putString("p1", settingsModel.getPort());
                    editor.putString("ad", settingsModel.getLoginId());
                    editor.putString("lp", settingsModel.getloginPort());
                    editor.apply();
                    // SendData reads the settings from the singleton, so they must be placed there
                    // before execute.
                    UtilityFunction.getInstance().settingsModel = settingsModel;
                    SendData sendData = new SendData();
                    // The request runs on a background thread; the reports screen below opens
                    // without waiting for it.
                    sendData.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even when a key is missing, so every login-mode scan of a JSON code opens
                // the reports.
                Intent intent = new Intent(QRLiveRestActivity.this,ReportActivity.class);
                intent.putExtra("qrLiveRest",true);
                startActivity(intent);
            }
        }

        @Override
        public void possibleResultPoints(List< ResultPoint > resultPoints) {
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes stop here; the rest go to the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public JSONObject converttoJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * QR login işlemi için post işlemi
     */
    @SuppressLint("StaticFieldLeak")
    public class SendData extends AsyncTask<String,String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Built from the singleton's settings and session, so it uses whatever the scan
            // callback and MyJavaScriptInterface last stored.
            RestClient<IApiLogin> apiService =
                    new RestClient<>(IApiLogin.class, UtilityFunction.getInstance().settingsModel, UtilityFunction.getInstance().session);
            ApiLoginModel apiLoginModel = new ApiLoginModel();
            try {
                // The "ad" value must be a UUID string. Otherwise nothing is posted and the screen
                // ends, as when the server can't be reached.
                apiLoginModel.LoginKey = UUID.fromString(UtilityFunction.getInstance().settingsModel.getLoginId());
                Call<ReturnObject<Boolean>> call = apiService.getService().ApiLogin(apiLoginModel);
                // A blocking Retrofit call, which is why it runs in doInBackground.
                Response<ReturnObject<Boolean>> response = call.execute();
                // The activity is finished whether or not a body came back; this check only
                // chooses which return ends the task.
                if(response == null || response.body()==null || response.body().Return==null){
                    finish();
                    return null;
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            finish();
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
        }
    }

}
