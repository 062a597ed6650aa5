package com.fenleren.domain.gateways.serverGateways

import com.fenleren.domain.gateways.preferencesGateways.preferencesGateway

import java.lang.reflect.Type

import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.PartMap

private var builtFor: String? = null
private var builtApi: SystemApi? = null

/**
 * The Retrofit SystemApi for ServerSettings.baseUrl, built again when that setting changes. Each
 * request carries the stored user's token (none for a visitor) and the selected language.
 */
val systemApi: SystemApi
    @Synchronized get() {
        val baseUrl = ServerSettings.baseUrl
        builtApi?.takeIf { builtFor == baseUrl }?.let { return it }
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = preferencesGateway.loadApiToken()
            val request = chain.request().newBuilder()
                .header("Accept-Language", preferencesGateway.systemLanguage)
            if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(PartsAsTheyAre)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SystemApi::class.java)
            .also { builtApi = it; builtFor = baseUrl }
    }

/**
 * The multipart maps hold ready RequestBody values under the type Any: send them as they are.
 */
private object PartsAsTheyAre : Converter.Factory() {
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        if (type == Any::class.java && parameterAnnotations.any { it is PartMap })
            Converter<Any, RequestBody> { it as RequestBody }
        else null
}
