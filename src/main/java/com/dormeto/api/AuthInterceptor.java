/*
 * Rewrites every outgoing OkHttp request so it carries Authorization and userId headers, replacing
 * any same-named headers already set, then passes it on down the chain.
 */
package com.dormeto.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the configured token (as given) and the user id on every request as headers.
 */
public class AuthInterceptor implements Interceptor {
    private final String apiTokenAuthorization;
    private final String userId;

    public AuthInterceptor(String apiTokenAuthorization, String userId) {
        this.apiTokenAuthorization = apiTokenAuthorization;
        this.userId = userId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The token goes out exactly as configured, so a scheme such as Bearer must be part of the
        // string.
        Request request = chain.request().newBuilder()
                .header("Authorization", apiTokenAuthorization)
                .header("userId", userId)
                .build();

        return chain.proceed(request);
    }
}
