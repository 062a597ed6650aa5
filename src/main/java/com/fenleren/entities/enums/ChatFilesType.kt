/*
 * Enumerates three kinds of chat attachment: image, file and voice.
 */
package com.fenleren.entities.enums

enum class ChatFilesType {
    IMAGE,
    FILE,
    VOICE
}
