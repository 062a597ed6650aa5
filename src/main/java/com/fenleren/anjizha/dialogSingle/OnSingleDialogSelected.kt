/*
 * Callback that receives the single item picked from a choice list.
 */
package com.fenleren.anjizha.dialogSingle

interface OnSingleDialogSelected<T> {
    fun onSelected(value: T)    }
