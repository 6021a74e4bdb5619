/*
 * Manual setup screen where an IP address and port are typed in. When no "Settings" value is
 * stored yet, pressing OK with both fields filled builds a SettingsModel with an empty login id
 * and login port "8080". That model goes to the UtilityFunction singleton and SetSettings, and
 * ReportActivity opens.
 */
package com.beltetor.liverestreport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beltetor.liverestreport.models.SettingsModel;
import com.beltetor.liverestreport.utility.UtilityFunction;

public class SettingActivity extends AppCompatActivity {
    Button btnManuelOK;
    EditText editIP;
    EditText editPort;

    SharedPreferences prefs;
    SettingsModel settingsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_activity);
        settingsModel = new SettingsModel();

        UtilityFunction.getInstance().SetContext(this);
        // ReportActivity is started but onCreate carries on, so this screen is still built and
        // stays beneath it.
        if(!UtilityFunction.getInstance().pref.getString("Settings", "").equals("")) {// doğrudan ReportActivty ekranına gönderdik
            Intent i = new Intent(this, ReportActivity.class);
            startActivity(i);
        }

        // İP adresi ve Port numarası alınıyor
        editIP = findViewById(R.id.editIP);
        editPort = findViewById(R.id.editPort);

        btnManuelOK = findViewById(R.id.btnManuelOK);

        btnManuelOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Once a "Settings" value exists, a tap does nothing at all.
                if(UtilityFunction.getInstance().pref.getString("Settings", "").equals("")) {
                    // edittext doluysa ve ayarlar henüz kaydedilmemişse başlatıyoruz
                    if (editIP.getText() == null || editPort.getText() == null
                            || editIP.getText().length() == 0 || editPort.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), "L\u00fctfen Bo\u015f Alanlar\u0131 Doldurunuz", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String ip = editIP.getText().toString();
                    String port = editPort.getText().toString();
                    settingsModel.setIpAddress(ip);
                    settingsModel.setPort(port);
                    // A manual setup has no login id, and the login port defaults to "8080",
                    // filling the fields a QR code would otherwise supply.
                    settingsModel.setLoginId("");
                    settingsModel.setloginPort("8080");
                    UtilityFunction.getInstance().settingsModel = settingsModel;
                    UtilityFunction.getInstance().SetSettings(settingsModel);

                    // As with openReport in QRReaderActivity, this screen is not finished, so it
                    // remains in the back stack.
                    Intent i = new Intent(SettingActivity.this, ReportActivity.class);
                    startActivity(i);
                }
            }
        });
    }
}
