package com.fenleren.domain.core.casesHandler

/**
 * What a use case answers: Success with the server's data (which may be null), or Error with the
 * server's message.
 */
sealed class Results<out T> {
    data class Success<out T>(val value: T?) : Results<T>()

    data class Error(val message: String?) : Results<Nothing>()

    // Runs block with the value on success only; answers this result as it is.
    fun onSuccess(block: (T?) -> Unit): Results<T> {
        if (this is Success) block(value)
        return this
    }
}
