/*
 * Retrofit service declarations for the backend. Each method maps an HTTP verb and a relative
 * path, resolved against BASE_URL, to a Call. Each Call yields the raw Gson JsonElement body for
 * the caller to parse. Values go out as annotated query, path and header parameters, plus a
 * RequestBody where one is taken.
 */
package com.cyvitix.smartBike.Network;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Retrofit needs the base URL to end in a slash so that the relative paths below are added
     * after the external segment.
     */
    String BASE_URL = "https://api.backend.example/external/";

    @GET("sbm/sbmTree?")
    Call<JsonElement> getSBMTree(@Query("userId") String userId, @Query("barcode") String barcode);

    /**
     * The singleDevice flag is fixed in the path, so every login call sends it as false.
     */
    @POST("mobile/auth/v2/login?singleDevice=false")
    Call<JsonElement> createPin(@Body RequestBody params, @Header("tenantId") String tenentid, @Header("userId") String userId);

    @PUT("mobile/auth/v2/refresh")
    Call<JsonElement> updatePin(@Body RequestBody params, @Header("tenantId") String tenentid, @Header("userId") String userId);

    @POST("mobile/auth/v2/verify")
    Call<JsonElement> updateToken(@Body RequestBody params, @Header("tenantId") String tenentid, @Header("userId") String userId);

    /**
     * Retrofit URL-encodes path values by default, so any reserved characters in the token are
     * escaped before it joins the path.
     */
    @POST("auth/logout/{refreshToken}")
    Call<JsonElement> onLogout(@Body RequestBody params, @Path("refreshToken") String refreshToken);

    @GET("refresh/{refreshToken}")
    Call<JsonElement> refreshAuthToken(@Path("refreshToken") String refreshToken);

    @PUT("sbm/sbm")
    Call<JsonElement> updateSettingsData(@Body RequestBody params);

    /**
     * The header is named tenantid here but tenantId in the login calls; HTTP header names are
     * case-insensitive, so both reach the server alike.
     */
    @POST("mobile/otp/v3/generate")
    Call<JsonElement> getOtp(@Body RequestBody params, @Header("tenantid") String tenentid);

    @POST("mobile/otp/v2/validate")
    Call<JsonElement> validateOTP(@Body RequestBody params, @Header("tenantid") String tenentid);

    @POST("usermgmt/user/mobile/search/user")
    Call<JsonElement> searchUser(@Body RequestBody params);

    /**
     * The company value travels as a query parameter next to the JSON body.
     */
    @POST("usermgmt/user/register/false")
    Call<JsonElement> createUser(@Body RequestBody params, @Query("company")String company);
}
