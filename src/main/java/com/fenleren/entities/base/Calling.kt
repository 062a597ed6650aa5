/*
 * Generic response envelope: a typed data payload with codes, messages and an error string.
 */
package com.fenleren.entities.base

data class Calling<T>(
    val mainCode: Int,
    val code: Int,
    val data: T,
    val message: String?,
    val error: String,
)
