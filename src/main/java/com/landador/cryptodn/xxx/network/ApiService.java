/*
 * Declares Retrofit calls: two form-encoded POSTs to one script, told apart only by the fields
 * sent, and a GET of the base URL, all returning a Gson JsonObject.
 */
package com.landador.cryptodn.xxx.network;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import com.google.gson.JsonObject;

import java.util.Map;

public interface ApiService {

    @FormUrlEncoded
    @POST("coinappv3.php")
    Call<JsonObject> fetchCategories(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("coinappv3.php")
    Call<JsonObject> getHistoryWithParams(@FieldMap Map<String, String> map);

    @GET(".")
    Call<JsonObject> getHistory();
}
