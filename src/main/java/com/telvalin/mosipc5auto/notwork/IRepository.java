package com.telvalin.mosipc5auto.notwork;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface IRepository {

    /**
     * The url argument is resolved against the base URL. Extension is sent as given, without
     * form-encoding.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> sendPushToken(@Url String url, @Field(value = "extension", encoded = true)String sip_username,
                                   @Field("udid")String deviceId, @Field("token")String pushToken, @Field("devicetype")String deviceType, @Field("environment")String channel);

    /**
     * Provisions the account: the reply holds its SIP, chat and push settings (401 when the
     * credentials are refused).
     */
    @FormUrlEncoded
    @POST("login")
    Call<JsonObject> login(@Field("username") String username, @Field("password") String password);



}
