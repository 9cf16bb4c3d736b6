/*
 * Retrofit form-encoded POST to /register on the adapter's endpoint. Being void with a Callback,
 * it returns at once and reports the result later.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("/register")
    void registerDevice(@Field("token") String token, @Field("package") String packageName,
                        @Field("version") String version, @Field("deviceId") String deviceId,
                        Callback<Response> callback);
}
