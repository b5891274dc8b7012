/*
 * Sends the trip REST calls through the ApiClient interface and reports outcomes to a
 * DormeToListener. The constructor stores the config, user id and listener, then builds the
 * Retrofit client once, so connectionConfig and userId must be set on the Builder before build().
 * Each public method wraps a JSON string in a request body and enqueues the call asynchronously.
 * Successes are passed to the listener; failures and non-2xx replies are only logged, so the
 * listener hears nothing on error.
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

public class RestClient {
    private final ConnectionConfig connectionConfig;
    private final ApiClient client;
    private final DormeToListener listener;
    private final String userId;

    private static final MediaType JSON_HEADER = MediaType.parse("application/json; charset=utf-8");

    private ApiClient getClient() {
        AuthInterceptor authInterceptor = new AuthInterceptor(
                connectionConfig.apiTokenAuthorization,
                userId
        );

        Retrofit retrofit =
                new Retrofit.Builder()
                    .baseUrl(connectionConfig.apiBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(
                            new OkHttpClient
                                    .Builder()
                                    .addInterceptor(authInterceptor)
                                    .build()
                    )
                .build();

        return retrofit.create(ApiClient.class);
    }

    /**
     * The listener is told of a trip only when one is found; an empty result, a failed call and an
     * error status all end silently apart from logging.
     */
    public void searchTrip(String requestJson) {
        // The string is sent as the raw JSON body, so the caller must pass already-serialized JSON.
        RequestBody requestBody = RequestBody.create(requestJson, JSON_HEADER);

        // Retrofit delivers this callback asynchronously; on Android it runs on the main thread.
        client.searchTrip(requestBody, connectionConfig.apiGetTripPath).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    ApiResponse apiResponse = response.body();

                    if (apiResponse == null)
                        return;

                    // A false status or missing or empty data means no trip is offered; the listener
                    // is not called.
                    if (!apiResponse.status || apiResponse.data == null || apiResponse.data.isEmpty())
                        return;

                    // Only the first trip is used.
                    Trip trip = apiResponse.data.get(0);

                    Logger.log(trip.getTripPrice());

                    // Missing config flags default to the text "0", so the trip handed to the
                    // listener always carries both flag values; a configured value such as "1" is
                    // copied as is.
                    if(connectionConfig.configIsLiquid == null){
                        trip.isLiquid = "0";
                    } else {
                        trip.isLiquid = connectionConfig.configIsLiquid;
                    }

                    if(connectionConfig.configIsBoxPrice == null){
                        trip.isBoxPrice = "0";
                    } else {
                        trip.isBoxPrice = connectionConfig.configIsBoxPrice;
                    }

                    Logger.log("Valor Liquido esta " + trip.isLiquid);

                    // Only reached for a 2xx reply with status true and at least one trip.
                    listener.onSearchTripApiResult(trip);

                } else {
                    Logger.log("error in searchTrip request: status: " + response.code() + ", message: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Logger.log("search trip failure", t);
            }
        });
    }

    public void sendMessageBot(String message) {
        RequestBody requestBody = RequestBody.create(message, JSON_HEADER);

        // The path is fixed here rather than taken from connectionConfig, so it is resolved
        // against apiBaseUrl. A successful reply is ignored and the Trip body is never read.
        client.sendMessageBot(requestBody, "ChatBotTrip/SendMessage").enqueue(new Callback<Trip>() {
            @Override
            public void onResponse(Call<Trip> call, Response<Trip> response) {
                if (response.isSuccessful()) {
                    /* Nothing to do */
                } else {
                    Logger.log("error in send message automatic request: status: " + response.code() + ", message: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Trip> call, Throwable t) {
                Logger.log("failure in send message automatic request with error", t);
            }
        });
    }

    public void acceptTrip(String requestJson) {
        Logger.log(requestJson);
        RequestBody requestBody = RequestBody.create(requestJson, JSON_HEADER);

        // Success means any 2xx status; the response body is not inspected, so the listener gets
        // no trip data.
        client.acceptTrip(requestBody, connectionConfig.apiAcceptTripPath).enqueue(new Callback<Trip>() {
            @Override
            public void onResponse(Call<Trip> call, Response<Trip> response) {
                if (response.isSuccessful()) {
                    listener.onAcceptTripApiResult();
                } else {
                    Logger.log("error in accept trip request: status: " + response.code() + ", message: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Trip> call, Throwable t) {
                Logger.log("failure in accept trip request with error", t);
            }
        });
    }

    public void rejectTrip(String requestJson) {
        RequestBody requestBody = RequestBody.create(requestJson, JSON_HEADER);

        // Mirrors acceptTrip: a 2xx reply triggers onRejectTripApiResult without reading the body,
        // and other outcomes are only logged.
        client.rejectTrip(requestBody, connectionConfig.apiRejectTripPath).enqueue(new Callback<Trip>() {
            @Override
            public void onResponse(Call<Trip> call, Response<Trip> response) {
                if (response.isSuccessful()) {
                    listener.onRejectTripApiResult();
                } else {
                    Logger.log("error in rejectTrip trip request: status: " + response.code() + ", message: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Trip> call, Throwable t) {
                Logger.log("failure in reject trip request with error", t);
            }
        });
    }

    private RestClient(Builder builder) {
        listener = builder.listener;
        userId = builder.userId;
        connectionConfig = builder.connectionConfig;
        // Must stay after the field assignments above, because getClient reads connectionConfig
        // and userId; a null connectionConfig makes it throw NullPointerException here.
        client = getClient();
    }

    /**
     * Collects the three dependencies; build() does no checks, so any unset value reaches the
     * constructor as null.
     */
    public static final class Builder {
        private DormeToListener listener;
        private ConnectionConfig connectionConfig;
        private String userId;

        public Builder listener(DormeToListener dormeToListener) {
            this.listener = dormeToListener;
            return this;
        }

        public Builder connectionConfig(ConnectionConfig connectionConfig) {
            this.connectionConfig = connectionConfig;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
