/*
 * Declares the news feed endpoints, each a form-encoded POST to an absolute URL that overrides the
 * base URL of the Retrofit instance building it. Three methods return a paged PageResultsModelV2
 * of NewsModel and take the page number and page size as form fields, while getNewCategories
 * returns the plain category list.
 */
package com.lormevio.stock.ApiService;

import com.lormevio.stock.model.NewCategoryModel;
import com.lormevio.stock.model.NewsModel;
import com.lormevio.stock.net.model.HttpResults;
import com.lormevio.stock.net.model.PageResultsModelV2;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface NewsApiService {

    @FormUrlEncoded
    @POST("https://news.example/security/headlines/query")
    Observable<HttpResults<PageResultsModelV2<NewsModel>>> getHeadNews(@Field("pageNo") int page, @Field("pageSize") int size, @Field("mobileType") String type);

    @FormUrlEncoded
    @POST("https://news.example/security/hotWords/hotPints")
    Observable<HttpResults<List<NewCategoryModel>>> getNewCategories(@Field("mobileType") String type);

    /**
     * The tagId argument is substituted into the {tagId} segment, so each category has its own
     * path while the paging fields stay in the body.
     */
    @FormUrlEncoded
    @POST("https://news.example/security/hotWords/hotPints/{tagId}")
    Observable<HttpResults<PageResultsModelV2<NewsModel>>> getHotNews(@Path("tagId") int tagId, @Field("pageNo") int page, @Field("pageSize") int size, @Field("mobileType") String type);

    @FormUrlEncoded
    @POST("https://news.example/security/masterViewPoints/getList")
    Observable<HttpResults<PageResultsModelV2<NewsModel>>> getMastViews(@Field("pageNo") int page, @Field("pageSize") int size, @Field("mobileType") String type);
}
