/*
 * Builds the Retrofit instance that turns the API interfaces into HTTP calls against BASE_URL,
 * with Gson parsing the bodies. getClient, getClientWithLoggingInterceptor and getRestClient all
 * fill and return the same static retrofit field. Whichever of them runs first therefore fixes the
 * HTTP client and timeouts, and once the field is set all three return it unchanged.
 * AuthenticationInterceptor stands apart: it can be added to an OkHttpClient to stamp each request
 * with a bearer token.
 */
package com.telvalin.mosipc5auto.notwork;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Built lazily and shared; it stays null until one of the three getters runs, and none of them
     * resets it.
     */
    public static Retrofit retrofit;

    // Base URL for all API requests; the setting mosip.api.base points runs and tests elsewhere
    public static final String BASE_URL = System.getProperty("mosip.api.base", "https://192.168.4.234:4443/api/");

    // Adds a Bearer Authorization header to every request
    public static class AuthenticationInterceptor implements Interceptor {

        public String token;

        public AuthenticationInterceptor(String token) {
            this.token = token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException{
            Request original = chain.request();

            // OkHttp's addHeader appends rather than replaces, so a request that already carries
            // Authorization ends up with two such headers.
            Request.Builder builder = original.newBuilder()
                    .addHeader("Authorization", "Bearer " + token);

            Request request = builder.build();
            return chain.proceed(request);
        }
    }


    /**
     * Create OkHttpClient with timeouts and a logging interceptor
     *
     * @return - OkHttpClient
     */


    public static OkHttpClient createHttpClient(){

        try {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // Connect and read may each wait up to 100 seconds, and no overall call timeout is
            // set, unlike the 60 second call cap in getClientWithLoggingInterceptor.
            okHttpClientBuilder.connectTimeout(100, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(100, TimeUnit.SECONDS);
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
            okHttpClientBuilder.addInterceptor(loggingInterceptor);
            return okHttpClientBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown unchecked so callers need no try block; its trace is
            // printed first.
            throw new RuntimeException(e);
        }
    }

    /**
     * Create Retrofit object with the default client
     *
     * @return - Retrofit
     */
    public static Retrofit getClient(){
        // With no client set, Retrofit builds a default OkHttpClient that has the library's
        // default timeouts and no logging.
        if(retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Create Retrofit object from an OkHttpClient that logs request and response bodies
     *
     * @return - Retrofit
     */
    public static Retrofit getClientWithLoggingInterceptor(){
        if(retrofit == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY logs the headers and the full request and response bodies, but only when this
            // getter is the first to build retrofit.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .callTimeout(60, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;

    }

    public static synchronized Retrofit getRestClient() {
        // A new client is built on every call but is used only while retrofit is still null;
        // synchronized stops two callers of this method from both building it.
        OkHttpClient okHttpClient = createHttpClient();
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();
        }
        return retrofit;
    }


}
