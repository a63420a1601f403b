/*
 * Singleton that fetches a player render from a remote service by SKU. Its init block builds one
 * Retrofit client with Gson parsing, RxJava2 call adapters and an OkHttp logging interceptor, and
 * keeps the generated API. getFinalRender first gets an auth token from the application's
 * authentication manager, then sends it in the request header, and finally converts the response
 * with ResponseParser.
 */
package com.ea.gp.nbalivecompanion.managers

import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.models.PlayerRender
import com.ea.gp.nbalivecompanion.retrofit.GamefaceApi
import com.ea.gp.nbalivecompanion.retrofit.ResponseParser
import com.ea.gp.nbalivecompanion.utils.PathUtil

import io.reactivex.Observable

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetworkManager {

    private val BASE_URL = PathUtil.onThisMachine("https://render-service.example/hdl/orchestrator/")

    private val gamefaceApi: GamefaceApi

    init {
        val interceptor = HttpLoggingInterceptor()
        // BASIC keeps the Authorization header out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

        val builder : OkHttpClient.Builder = OkHttpClient.Builder()
        builder.addInterceptor(interceptor)

        val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()

        // Created once, when the object is first accessed, so every call shares this client.
        gamefaceApi = retrofit.create(GamefaceApi::class.java)
    }

    fun getFinalRender(sku: String): Observable<PlayerRender> {
        val authToken = getAuthToken()

        // The API request starts only after the token is emitted; a token failure skips the
        // request and reaches the subscriber as an error.
        return authToken.flatMap {
            val final3DAssets = gamefaceApi.getFinal3DAssets(getAuthorizationHeader(it), sku)
            final3DAssets.map { ResponseParser.getPlayerRender(it) }
        }
    }

    private fun getAuthToken(): Observable<String> {
        // Cold stream: each subscription calls loadAuthToken again, which emits one token and then
        // completes.
        return Observable.create { emitter ->
            val instance = GameFaceApplication.getInstance()
            val authenticationManager = instance.authenticationManager
            authenticationManager.loadAuthToken(object : AuthenticationManager.NucleusTokenCallback {
                override fun onTokenReceived(token: String) {
                    emitter.onNext(token)
                    emitter.onComplete()
                }

                override fun onTokenFailed(error: String?) {
                    emitter.onError(Throwable(error))
                }
            })
        }
    }

    /**
     * For the token abc, the header value is MOBILE abc.
     */
    private fun getAuthorizationHeader(token: String)
        = "MOBILE $token"
}
