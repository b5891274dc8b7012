/*
 * Retrofit declarations of four POST calls, each taking a prebuilt body and its path at call time
 * through @Url, so no path is fixed here; search returns ApiResponse, the others Trip.
 */
package com.dormeto.api;

import com.dormeto.model.ApiResponse;
import com.dormeto.model.Trip;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiClient {

    @POST
    Call<ApiResponse> searchTrip(@Body RequestBody requestBody, @Url String url);

    @POST
    Call<Trip> sendMessageBot(@Body RequestBody requestBody, @Url String url);

    @POST
    Call<Trip> acceptTrip(@Body RequestBody requestBody, @Url String url);

    @POST
    Call<Trip> rejectTrip(@Body RequestBody requestBody, @Url String url);
}
