package com.mellelio.marathi.interfaces;

import com.mellelio.marathi.pojo.Air;
import com.mellelio.marathi.pojo.Shoutcast;
import com.mellelio.marathi.pojo.Version;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The catalogue server (version and station list) and the AIR station list.
 */
public interface RequestInterface {
    @GET("/catalogue/version.json")
    Call<Version> getVersion();

    @GET("/catalogue/stations.json")
    Call<List<Shoutcast>> getJson();

    @GET("/air/radiolist.json")
    Call<Air> getFmList();
}
