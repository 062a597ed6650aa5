/*
 * A plain key and value string pair, with no JSON name mapping.
 */
package com.fenleren.entities.models

data class KeyValueModel(
    val key: String,
    val value: String,
)
