// A small replacement for the outside chat library's AttachmentOption, written for this app.
package com.garvavia.appchatinglib

class AttachmentOption(val id: Long, val title: String) {
    companion object {
        @JvmStatic
        fun getDefaultList(): List<AttachmentOption> = listOf(
            AttachmentOption(101, "File"),
            AttachmentOption(102, "Camera"),
            AttachmentOption(103, "Gallery"),
            AttachmentOption(104, "Audio"),
            AttachmentOption(105, "Location"),
            AttachmentOption(106, "Contact")
        )
    }
}
