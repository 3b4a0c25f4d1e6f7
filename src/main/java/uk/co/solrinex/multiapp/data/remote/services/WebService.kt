package uk.co.solrinex.multiapp.data.remote.services

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import uk.co.solrinex.multiapp.data.remote.response.ConfigResponse
import uk.co.solrinex.multiapp.data.remote.response.DrawResponseList
import uk.co.solrinex.multiapp.data.remote.response.HelloResponse
import uk.co.solrinex.multiapp.data.remote.response.NotificationResponse
import uk.co.solrinex.multiapp.data.remote.response.ResultResponse

/**
 * The backend's API, relative to BuildConfig.BASE_URL. Every call but hello sends the plain key
 * whose encrypted form the last hello carried.
 */
interface WebService {

    /** What changed since [timestamp] (epoch millis; all when null). */
    @GET("hello")
    fun hello(
        @Header("auth") auth: String,
        @Header("X-App-Version") appVersion: String,
        @Query("timestamp") timestamp: Long?,
        @Query("screenSize") screenSize: String,
        @Query("connectionType") connectionType: String
    ): Single<HelloResponse>

    @GET("config")
    fun getConfig(
        @Header("key") key: String,
        @Query("ids") ids: String,
        @Header("X-locale") locale: String,
        @Query("countryCode") countryCode: String,
        @Query("region") region: String
    ): Single<List<ConfigResponse>>

    /** [ids] comma separated; unknown ids are left out of the answer. */
    @GET("results")
    fun getResults(@Header("key") key: String, @Query("ids") ids: String): Single<List<ResultResponse>>

    /** Checks the scanned ticket [url] against the stored draws. */
    @GET
    fun checkTicket(
        @Header("key") key: String,
        @Header("X-locale") X_locale: String,
        @Url url: String,
        @Header("User-Agent") User_Agent: String
    ): Single<DrawResponseList>

    /** Subscribes or unsubscribes push [token]; answers with the token's subscriptions. */
    @FormUrlEncoded
    @POST("notifications")
    fun toggleNotification(
        @Header("key") key: String,
        @Field("token") token: String,
        @Field("type") type: String,
        @Field("lotteryId") lotteryId: Long,
        @Field("value") value: String,
        @Field("enabled") enabled: Boolean
    ): Single<List<NotificationResponse>>
}
