package com.jalroza.agrinet.network;

import c.a.c.f_2;
import c.a.c.g_2;

import g.x;

import i.n;
import i.q.a.h_2;

import java.util.concurrent.TimeUnit;

public class RetrofitProvider {

    private static n retrofit;

    public static n getRetrofit() {
        if (retrofit == null) {
            final g_2 gsonBuilder = new g_2();
            gsonBuilder.c();
            final f_2 gson = gsonBuilder.b();

            final x.b_2 client = new x.b_2();
            client.c(100, TimeUnit.SECONDS);
            client.d(100, TimeUnit.SECONDS);
            final x httpClient = client.a();
            final n.b_2 retrofitBuilder = new n.b_2();
            retrofitBuilder.c("http://api.service.example:84/ChapterQuestionService.svc/Json/");
            retrofitBuilder.g(httpClient);
            retrofitBuilder.b(i.r.a.a_2.d(gson));
            retrofitBuilder.a(h_2.d());
            retrofit = retrofitBuilder.e();
        }
        return retrofit;
    }
}
