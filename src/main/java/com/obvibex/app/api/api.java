package com.obvibex.app.api;

import com.obvibex.app.api.models.Init;
import com.obvibex.app.api.models.Sync;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface api {

    @GET("init")
    Call<Init> init();

    @GET("sync")
    Call<Sync> sync(@Query("update_select") boolean update_select);

}
