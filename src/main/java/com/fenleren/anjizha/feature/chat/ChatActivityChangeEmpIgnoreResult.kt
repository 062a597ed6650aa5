/*
 * Success handler whose empty body discards any employee-change result, including null.
 */
package com.fenleren.anjizha.feature.chat

object ChatActivityChangeEmpIgnoreResult : (Any?) -> Unit {
    override fun invoke(resource: Any?) {

    }
}
