package com.fenleren.anjizha.feature.chat

import com.fenleren.domain.useCases.UseCaseImpl

// asks the service to change the employee of the current request
suspend fun ChatActivity.changeEmpRequest() =
    UseCaseImpl().changeEmp(this.requestId)
