package com.fenleren.domain.core.casesHandler

import com.fenleren.entities.base.Calling
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Call

object ServicesTransform {

    /**
     * Runs the call on the IO dispatcher. A missing call, a network failure, an HTTP error or an
     * envelope whose code is not 200 becomes Error with the server's message (or its error);
     * anything else becomes Success with the envelope's data.
     */
    suspend fun <T> Call<Calling<T>>?.transform(): Results<T> {
        val call = this ?: return Results.Error("No request to send")
        return withContext<Results<T>>(Dispatchers.IO) {
            try {
                val response = call.execute()
                val body = response.body() ?: response.errorBody()?.string()?.let {
                    runCatching { Gson().fromJson(it, Calling::class.java) }.getOrNull()
                }
                when {
                    response.isSuccessful && body?.code == 200 -> Results.Success(response.body()?.data)
                    body != null -> Results.Error(body.message?.takeIf { it.isNotBlank() } ?: body.error)
                    else -> Results.Error(response.message().ifBlank { "HTTP ${response.code()}" })
                }
            } catch (e: Exception) {
                Results.Error(e.message ?: e.toString())
            }
        }
    }
}
