/*
 * Plain holder for the connection values. port is the report page port read back as p1, while
 * loginPort is the API port RestClient builds its base URL from.
 */
package com.beltetor.liverestreport.models;

/**
 * Bağlantı ayarları: sunucu IP adresi, rapor portu, login id ve login portu
 */
public class SettingsModel {
    private String ipAddress;
    private String port;
    private String loginId;
    /**
     * new Gson().toJson stores these private fields under their own names in the Settings
     * preference, apart from the h, p1, ad and lp keys.
     */
    private String loginPort;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getloginPort() {
        return loginPort;
    }

    public void setloginPort(String loginPort) {
        this.loginPort = loginPort;
    }
}
