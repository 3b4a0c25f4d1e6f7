/*
 * Builds the chain behind WebService: Gson, an OkHttp client with a disk cache, and Retrofit on
 * baseUrl with Gson conversion and RxJava2 call adapters. Each piece is a singleton, so every
 * request shares one client and one cache.
 */
package uk.co.solrinex.multiapp.di.modules

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.solrinex.multiapp.data.remote.services.WebService

@Module
class NetModule(private val baseUrl: String) {

    @Provides
    @Singleton
    internal fun provideGson(): Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create()

    @Provides
    @Singleton
    internal fun provideOkHttpCache(application: Application): Cache =
        Cache(application.cacheDir, 10L * 1024 * 1024)

    @Provides
    @Singleton
    internal fun provideOkHttpClient(cache: Cache): OkHttpClient =
        OkHttpClient.Builder().cache(cache).build()

    @Provides
    @Singleton
    internal fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

    @Provides
    @Singleton
    fun provideWebService(retrofit: Retrofit): WebService = retrofit.create(WebService::class.java)
}
