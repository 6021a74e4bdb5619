/*
 * Generic over the service interface. The constructor builds one OkHttp client and one Retrofit
 * instance, and getService hands back the single generated implementation. Every call on that
 * implementation passes through the header interceptor and the Gson conversion.
 */
package com.beltetor.liverestreport.Api;

import com.beltetor.liverestreport.models.SettingsModel;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * http://IP:loginPort/ adresindeki servisi oluşturur, her istek "Session" başlığını taşır
 */
public class RestClient<T> {
    private final T service;

    public RestClient(Class<T> serviceClass, SettingsModel settingsModel, final UUID session) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces any Session header already on the request; a null session is
                // sent as the text "null".
                return chain.proceed(chain.request().newBuilder()
                        .header("Session", String.valueOf(session)).build());
            }
        }).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + settingsModel.getIpAddress() + ":" + settingsModel.getloginPort() + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(serviceClass);
    }

    public T getService() {
        return service;
    }
}
