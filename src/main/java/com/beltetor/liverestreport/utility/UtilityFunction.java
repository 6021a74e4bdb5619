/*
 * A lazily created, process-wide object whose public fields the screens read and write directly,
 * with no getters and no locking beyond getInstance. Each screen must call SetContext before using
 * pref, because only that call sets it. SetSettings then writes all connection values in one
 * editor batch.
 */
package com.beltetor.liverestreport.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.beltetor.liverestreport.models.SettingsModel;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * Ekranların paylaştığı tek örnek: geçerli ekran, ayar dosyası, ayarlar ve web oturumu
 */
public class UtilityFunction {
    /**
     * Static, so it outlives the activities that set its fields.
     */
    private static UtilityFunction instance;

    public Context aContext;
    public Activity aClass;
    public SharedPreferences pref;
    public SettingsModel settingsModel;
    /**
     * Ends up in the Session header of the login request, as QRLiveRestActivityTest checks.
     */
    public UUID session;

    public static synchronized UtilityFunction getInstance() {
        if (instance == null) {
            instance = new UtilityFunction();
        }
        return instance;
    }

    public void SetContext(Activity activity) {
        aContext = activity;
        aClass = activity;
        pref = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * Ayarları QRLiveRestActivity ile aynı anahtarlarla kaydeder; "Settings" kurulumun yapıldığını gösterir
     */
    public void SetSettings(SettingsModel settingsModel) {
        // apply() writes to disk in the background, but later reads in this process see the values
        // at once. A null value removes its key instead of storing it.
        pref.edit()
                .putString("h", settingsModel.getIpAddress())
                .putString("p1", settingsModel.getPort())
                .putString("ad", settingsModel.getLoginId())
                .putString("lp", settingsModel.getloginPort())
                .putString("Settings", new Gson().toJson(settingsModel))
                .apply();
    }
}
