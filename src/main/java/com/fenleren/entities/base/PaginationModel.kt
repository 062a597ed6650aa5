/*
 * One page of items, with the current page, last page and total count.
 */
package com.fenleren.entities.base

data class PaginationModel<T>(
    val current_page: Int,
    val last_page: Int,
    val total: Int,
    val data: List<T>,
)
