/*
 * Retrofit contract: api/ApiLogin is resolved under the client's base URL, and the JSON body is
 * sent by POST.
 */
package com.beltetor.liverestreport.Api;

import com.beltetor.liverestreport.models.ApiLoginModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IApiLogin {
    @POST("api/ApiLogin")
    Call<ReturnObject<Boolean>> ApiLogin(@Body ApiLoginModel apiLoginModel);
}
