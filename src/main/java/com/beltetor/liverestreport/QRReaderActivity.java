/*
 * First-run setup screen that reads connection settings from a JSON QR code. When the singleton's
 * preferences hold no "Settings" value and the camera is permitted, it decodes QR and Code 39
 * codes continuously. A JSON code's "h", "p1", "ad" and "lp" strings fill a SettingsModel, which
 * is put on the UtilityFunction singleton and passed to SetSettings. The decoded frame is then
 * shown and ReportActivity is opened. When a "Settings" value already exists, the scanner is not
 * set up and ReportActivity opens at once. SetContext has to run before the singleton's
 * preferences are read.
 */
package com.beltetor.liverestreport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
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

public class QRReaderActivity extends AppCompatActivity implements JSONConverter {

    private static final String TAG ="QRReaderActivity";

    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Last decoded text, used to skip the same code reported again by continuous decoding.
     */
    private String qrResult;
    SettingsModel settingsModel;
    SharedPreferences prefs;
    boolean isLoginQr = false;
    private Button btnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);
        settingsModel = new SettingsModel();
        barcodeView = findViewById(R.id.barcode_scanner);
        // Gives the singleton this activity as context before its pref is read on the next line.
        UtilityFunction.getInstance().SetContext(this);
        // A missing "Settings" entry reads as "" here, which means setup is still needed.
        if(UtilityFunction.getInstance().pref.getString("Settings", "").equals("")) {
            // if the device does not have camera permission yet, request it.
            if (Utility.checkPermissionCAMERA(this)) {
                List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
                barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
                barcodeView.getBarcodeView().getCameraSettings().setAutoFocusEnabled(true);

                // okuma işlemi gerçekleştiriliyor
                barcodeView.decodeContinuous(callback);
                // The refresh button gets its listener only when camera permission was already
                // granted at this point.
                btnRefresh = findViewById(R.id.btnRefresh);
                if (settingsModel != null) {
                    btnRefresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Finishing and then starting the same intent runs onCreate afresh,
                            // which re-reads the stored settings and rebuilds the scanner.
                            finish();
                            startActivity(getIntent());
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Barkodu tekrar okutunuz", Toast.LENGTH_LONG).show();

                }
            }
        }
        else{
            // The singleton receives the SettingsModel just created above, with none of its fields
            // set from the stored settings.
            UtilityFunction.getInstance().settingsModel = settingsModel;
            openReport();
        }
    }

    /**
     * Starts the reports screen without finishing this one, so it stays underneath in the back
     * stack.
     */
    public void openReport(){
        Intent intent = new Intent(this, ReportActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 130 is handled, and the current permission state is checked
            // instead of grantResults.
            case 130: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // onCreate again sets the scanner up, now that the camera is allowed
                    recreate();
                }
            }
        }
    }

    /**
     * Uygulama varsayılan da çalıştığı anda işlem yapıyor
     */
    @Override protected void onResume() {
        super.onResume();
        // Also runs when settings already exist and the scanner was never configured; the view is
        // resumed regardless.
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
        // Runs for each decoded code. Unlike the login scanner, every JSON code here is taken as
        // settings, with no mode check.
        @Override
        public void barcodeResult(BarcodeResult result) {

            //Eğer qr okunamamışsa veya aynı kod tekrar okunmuşsa işlem yapmıyoruz
            if(result.getText() == null || result.getText().equals(qrResult)) {
                return;
            }
            // Set before the JSON check, so a non-JSON code is also ignored on later reads.
            qrResult = result.getText();

            JSONObject jsonObject = converttoJSON(qrResult);
            // JSON olmayan kod (ör. Code 39) için işlem yapmıyoruz
            if(jsonObject == null) {
                return;
            }

                try {
                    settingsModel.setIpAddress(jsonObject.getString("h"));
                    settingsModel.setPort(jsonObject.getString("p1"));
                    settingsModel.setLoginId(jsonObject.getString("ad"));
                    settingsModel.setloginPort(jsonObject.getString("lp"));
                    // The field and SetSettings both get the model, as in SettingActivity.
                    UtilityFunction.getInstance().settingsModel = settingsModel;
                    UtilityFunction.getInstance().SetSettings(settingsModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            ImageView imageView = findViewById(R.id.barcodePreview);
            // Shows the captured frame with the detected result points drawn in yellow.
            imageView.setImageBitmap(result.getBitmapWithResultPoints(Color.YELLOW));

            //QR kodda okunan bilgileri kaydedelim ve raporlari gösterelim
            openReport();
        }

        @Override
        public void possibleResultPoints(List< ResultPoint > resultPoints) {
        }
    };

    @SuppressWarnings("deprecation")
    @Override public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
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
     *  QR OCR ile okunan değerleri ile login işlemi gerçekleştiriliyor
     */
    @SuppressLint("StaticFieldLeak")
    public class SendData extends AsyncTask<String,String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Built from the singleton's settings and session; the settings are the ones a scan or
            // SettingActivity last placed there.
            RestClient<IApiLogin> apiService =
                    new RestClient<>(IApiLogin.class, UtilityFunction.getInstance().settingsModel, UtilityFunction.getInstance().session);
            ApiLoginModel apiLoginModel = new ApiLoginModel();
            try {
                // The stored login id must be a UUID string. Otherwise nothing is posted and the
                // screen ends, as when the server can't be reached.
                apiLoginModel.LoginKey = UUID.fromString(UtilityFunction.getInstance().settingsModel.getLoginId());
                Call<ReturnObject<Boolean>> call = apiService.getService().ApiLogin(apiLoginModel);
                // Blocking Retrofit call, hence its place in doInBackground.
                Response<ReturnObject<Boolean>> response = call.execute();
                // The activity is finished whether or not a body came back; this check only picks
                // which return ends the task.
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
