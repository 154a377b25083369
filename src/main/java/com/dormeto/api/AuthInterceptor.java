package com.dormeto.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the token as the Authorization header and the userId as the userId header on every call.
 * A null value sends no header.
 */
public class AuthInterceptor implements Interceptor {
    private final String token;
    private final String userId;

    public AuthInterceptor(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        if (token != null) {
            request.header("Authorization", token);
        }
        if (userId != null) {
            request.header("userId", userId);
        }
        return chain.proceed(request.build());
    }
}
