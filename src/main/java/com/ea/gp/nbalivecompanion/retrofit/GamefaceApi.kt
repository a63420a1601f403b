/*
 * Declares a Retrofit call that returns the final render assets for one SKU as an RxJava
 * Observable.
 */
package com.ea.gp.nbalivecompanion.retrofit

import com.ea.gp.nbalivecompanion.retrofit.response.FinalRenderResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GamefaceApi {

    @GET("mobile/sku/{sku}/slot/1")
    fun getFinal3DAssets(@Header("Authorization") authToken: String, @Path("sku") sku: String): Observable<FinalRenderResponse>
}
