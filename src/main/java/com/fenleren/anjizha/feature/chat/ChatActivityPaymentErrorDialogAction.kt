/*
 * Stateless singleton callback whose empty invoke makes calling it do nothing.
 */
package com.fenleren.anjizha.feature.chat

object ChatActivityPaymentErrorDialogAction : () -> Unit {
    override fun invoke() {

    }
}
