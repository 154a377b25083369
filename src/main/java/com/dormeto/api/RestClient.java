/*
 * Builds one Retrofit ApiClient per instance, whose OkHttp client attaches an AuthInterceptor
 * carrying the configured token and the user id. Each public method wraps a raw JSON string as a
 * request body and enqueues it asynchronously on a path taken from ConnectionConfig, except the
 * bot message, whose path is fixed. searchTrip copies the display and feature flags from
 * ConnectionConfig onto the first returned Trip before handing it to the listener. acceptTrip and
 * rejectTrip only signal completion, and sendMessageBot never reaches the listener.
 */
package com.dormeto.api;

import com.dormeto.listener.DormeToListener;
import com.dormeto.model.ApiResponse;
import com.dormeto.model.Trip;
import com.dormeto.model.config.ConnectionConfig;
import com.dormeto.utils.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends trip requests over Retrofit. Outcomes reach DormeToListener only on success; failures
 * are logged.
 */
public class RestClient {
    /**
     * Shared content type for every request body this class sends.
     */
    private static final MediaType JSON_HEADER = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built once in the constructor, so the base URL and token are fixed then. The
     * connectionConfig reference is kept, and paths and flags are read from it at each request.
     */
    private final ApiClient client;
    private final DormeToListener listener;
    private final String userId;
    private final ConnectionConfig connectionConfig;

    /**
     * Reads connectionConfig and userId, so both must be assigned before this runs.
     */
    private ApiClient getClient() {
        AuthInterceptor authInterceptor = new AuthInterceptor(connectionConfig.apiTokenAuthorization, userId);

        // Retrofit rejects a null base URL and one whose path does not end in "/", so a bad
        // apiBaseUrl makes build() throw.
        Retrofit clientAdapter = new Retrofit.Builder()
                .baseUrl(connectionConfig.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(authInterceptor).build())
                .build();
        return clientAdapter.create(ApiClient.class);
    }

    public void searchTrip (String json) {
        RequestBody body = RequestBody.create(json, JSON_HEADER);
        // The endpoint path is passed per call from the config rather than fixed in ApiClient.
        Call<ApiResponse> call = client.searchTrip(body, connectionConfig.apiGetTripPath);
        call.enqueue(new Callback<ApiResponse>() {

                     @Override
                     public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                         // A non-2xx status is logged and the listener is not told.
                         if (!response.isSuccessful()) {
                             Logger.log("error in searchTrip request: status: " + response.code() +", message: " + response.message());
                             return;
                         }
                         ApiResponse bodyResponse = response.body();
                         // The listener is called only when the body says status is true and
                         // carries at least one trip. Only the first trip is used and the rest are
                         // ignored.
                         if (bodyResponse != null && bodyResponse.status && bodyResponse.data != null && bodyResponse.data.size() > 0) {
                             Trip searchTripApiResult = bodyResponse.data.get(0);
                             // Defaults are "0" and are replaced only by non-null config values.
                             // With configIsLiquid null, isLiquid stays "0"; with "1", it becomes
                             // "1".
                             searchTripApiResult.isLiquid = "0";
                             searchTripApiResult.isBoxPrice = "0";
                             
                             if (connectionConfig.configIsLiquid != null) {
                                 searchTripApiResult.isLiquid = connectionConfig.configIsLiquid;
                             }

                             if (connectionConfig.configIsBoxPrice != null) {
                                 searchTripApiResult.isBoxPrice = connectionConfig.configIsBoxPrice;
                             }
                             
                             // These flags are copied unconditionally, so whatever the config
                             // holds, null included, ends up on the trip.
                             searchTripApiResult.enablePrice = connectionConfig.enablePrice;
                             searchTripApiResult.enablePayment = connectionConfig.enablePayment;

                             searchTripApiResult.enableOrigin = connectionConfig.enableOrigin;
                             searchTripApiResult.enableDestination = connectionConfig.enableDestination;
                             searchTripApiResult.enableEstimativeDriverClient = connectionConfig.enableEstimativeDriverClient;
                             searchTripApiResult.enableDistanceDriverClient = connectionConfig.enableDistanceDriverClient;
                             searchTripApiResult.enableQuanityClientTrip = connectionConfig.enableQuanityClientTrip;
                             searchTripApiResult.configGenerals = connectionConfig.configGenerals;

                             // Runs on the thread Retrofit uses for callbacks, not the caller's
                             // thread.
                             listener.onSearchTripApiResult(searchTripApiResult);
                         }
                     }
                     @Override
                     public void onFailure(Call<ApiResponse> call, Throwable e) {
                         Logger.log( "search trip failure", e);
                     }
                 });
    }

    public void sendMessageBot(String json) {
        RequestBody body = RequestBody.create(json, JSON_HEADER);
        // The path is relative and resolved against apiBaseUrl, unlike the configurable paths of
        // the other calls.
        Call<Trip> call = client.sendMessageBot(body, "ChatBotTrip/SendMessage");
        call.enqueue(new Callback<Trip>() {

            @Override
            public void onResponse(Call<Trip> call, Response<Trip> response) {
                // The response body is not read; a successful bot message has no further effect.
                if (!response.isSuccessful()) {
                    Logger.log("error in send message automatic request: status: " + response.code() +", message: " + response.message());
                    return;
                }
            }
            @Override
            public void onFailure(Call<Trip> call, Throwable e) {
                Logger.log( "failure in send message automatic request with error", e);
            }
        });
    }

    public void acceptTrip(String json) {
        // Writes the whole request JSON to the log before sending.
        Logger.log(json);
        RequestBody body = RequestBody.create(json, JSON_HEADER);
        Call<Trip> call = client.acceptTrip(body, connectionConfig.apiAcceptTripPath);
        call.enqueue(new Callback<Trip>() {
            @Override
            public void onResponse(Call<Trip> call, Response<Trip> response) {
                if (!response.isSuccessful()) {
                    Logger.log( "error in accept trip request: status: " + response.code() +", message: " + response.message());
                    return;
                }
                // The response body is not inspected; any 2xx status counts as accepted.
                listener.onAcceptTripApiResult();
            }
            @Override
            public void onFailure(Call<Trip> call, Throwable e) {
                Logger.log( "failure in accept trip request with error", e);
            }
        });
    }

    public void rejectTrip(String json) {
        RequestBody body = RequestBody.create(json, JSON_HEADER);
        Call<Trip> call = client.rejectTrip(body, connectionConfig.apiRejectTripPath);
        call.enqueue(new Callback<Trip>() {

            @Override
            public void onResponse(Call<Trip> call, Response<Trip> response) {
                if (!response.isSuccessful()) {
                    Logger.log("error in rejectTrip trip request: status: " + response.code() +", message: " + response.message());
                    return;
                }
                // As with accept, any 2xx status is reported as a completed rejection.
                listener.onRejectTripApiResult();
            }
            @Override
            public void onFailure(Call<Trip> call, Throwable e) {
                Logger.log( "failure in reject trip request with error", e);
            }
        });
    }


    /**
     * client is assigned last because getClient() reads listener-independent fields set just
     * above. A null connectionConfig makes build() throw a NullPointerException here.
     */
    private RestClient(final Builder builder) {
        this.listener = builder.listener;
        this.userId = builder.userId;
        this.connectionConfig = builder.connectionConfig;
        this.client = getClient();
    }

    @SuppressWarnings("unused")
    public static final class Builder {
        private DormeToListener listener;
        private String userId;
        private ConnectionConfig connectionConfig;

        public RestClient build() {
            return new RestClient(this);
        }

        public Builder listener(DormeToListener val) {
            listener = val;
            return this;
        }

        public Builder connectionConfig(ConnectionConfig val) {
            connectionConfig = val;
            return this;
        }

        public Builder userId(String val) {
            userId = val;
            return this;
        }
    }
}
