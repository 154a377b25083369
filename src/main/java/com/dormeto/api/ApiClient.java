package com.dormeto.api;

import com.dormeto.model.ApiResponse;
import com.dormeto.model.Trip;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The trip server's REST calls. Each posts its body to the path it is handed, relative to
 * apiBaseUrl.
 */
public interface ApiClient {
    @POST
    Call<ApiResponse> searchTrip(@Body RequestBody body, @Url String path);

    @POST
    Call<Trip> sendMessageBot(@Body RequestBody body, @Url String path);

    @POST
    Call<Trip> acceptTrip(@Body RequestBody body, @Url String path);

    @POST
    Call<Trip> rejectTrip(@Body RequestBody body, @Url String path);
}
