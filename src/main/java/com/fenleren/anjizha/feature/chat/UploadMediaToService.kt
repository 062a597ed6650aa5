package com.fenleren.anjizha.feature.chat

import com.fenleren.domain.useCases.UseCaseImpl

import java.io.File

// uploads an image for the chat
suspend fun uploadMediaToServiceRequest(mediaFile: File) =
    UseCaseImpl().uploadImageForChat(mediaFile)
