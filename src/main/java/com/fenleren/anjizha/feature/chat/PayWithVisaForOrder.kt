package com.fenleren.anjizha.feature.chat

import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.OrderChatModel

// requests a visa payment for the order
suspend fun payWithVisaForOrder(order: OrderChatModel) =
    UseCaseImpl().payWithVisa(order.id)
