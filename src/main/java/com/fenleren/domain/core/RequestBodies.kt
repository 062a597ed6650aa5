package com.fenleren.domain.core

import java.io.File

import okhttp3.RequestBody

// A text part of a multipart request (no content type: a plain form field).
fun String.generateRequestBody(): RequestBody = RequestBody.create(null, this)

// A file part of a multipart request; its name and filename come from the part map's key.
fun generateRequestBodyForFiles(imageFile: File): RequestBody = RequestBody.create(null, imageFile)
