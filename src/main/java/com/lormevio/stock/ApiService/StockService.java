/*
 * Declares the startup, home, recommendation and avatar upload endpoints, each returning an
 * Observable of an HttpResults-wrapped model.
 */
package com.lormevio.stock.ApiService;

import com.lormevio.stock.model.EmptyModel;
import com.lormevio.stock.model.GroupModel;
import com.lormevio.stock.model.HomeModel;
import com.lormevio.stock.model.MultiGroupModel;
import com.lormevio.stock.model.StartModel;
import com.lormevio.stock.net.model.HttpResults;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface StockService {
    @FormUrlEncoded
    @POST("/api/config/query_startup_page")
    Observable<HttpResults<StartModel>> startInfo(@Field("appType") int type);

    @GET
    Observable<HttpResults<HomeModel>> downloadHomeFile(@Url String url);

    /**
     * With no leading slash this path is appended to the base URL's path, unlike /recommend below,
     * which resolves against the host root.
     */
    @GET("recommend/groups")
    Observable<HttpResults<MultiGroupModel>> getRecommendGroup(@Query("groups") String groups);

    @GET("/recommend")
    Observable<HttpResults<GroupModel>> getRecommend(@Query("key") String key);

    /**
     * The file goes as a multipart part while the map entries go into the query string, and
     * Retrofit rejects a null key or value in the map.
     */
    @Multipart
    @POST("/user/uploadIcon.go")
    Observable<HttpResults<EmptyModel>> uploadPhoto(@Part MultipartBody.Part file, @QueryMap Map<String, String> map);
}
