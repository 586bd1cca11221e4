/*
 * Builds the shared Retrofit instance on the first call and returns that same instance afterwards,
 * so all callers get one HTTP client, one Gson setup and one base URL.
 */
package com.jalroza.agrinet.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

public class RetrofitProvider {

    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            // Only @Expose fields are read or written, so a model field without that annotation
            // stays null after parsing.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            final Gson gson = gsonBuilder.create();

            final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(100, TimeUnit.SECONDS);
            clientBuilder.readTimeout(100, TimeUnit.SECONDS);
            final OkHttpClient httpClient = clientBuilder.build();
            final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Retrofit requires the base URL to end with a slash; ApiService paths are appended to
            // it.
            retrofitBuilder.baseUrl("http://api.service.example:84/ChapterQuestionService.svc/Json/");
            retrofitBuilder.client(httpClient);
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
            // Lets ApiService methods return RxJava 2 Observables.
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }
}
