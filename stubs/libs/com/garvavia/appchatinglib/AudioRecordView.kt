// A small replacement for the outside chat library's AudioRecordView, written for this app: it builds
// the chat's bottom bar (message field, attach, camera, emoji, send and hold-to-record buttons) in code.
package com.garvavia.appchatinglib

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * Builds the chat screen in code once initView has run: a vertical column holding the screen's
 * content frame, a hidden row of attachment buttons and the input bar. Most methods use the
 * lateinit views that initView sets, so initView must come first. Typing switches between send and
 * record, and the attach button toggles the options row, which fades in over 200 ms unless
 * removeAttachmentOptionAnimation(true) was called. Touches on record drive the recording and
 * locked flags and report to the single listener, and enableChatting(false) cancels a recording
 * and dims every control.
 */
class AudioRecordView {

    interface RecordingListener {
        fun onRecordingStarted()
        fun onRecordingLocked()
        fun onRecordingCompleted()
        fun onRecordingCanceled()
    }

    /** A button that does nothing while disabled, whoever set its click listener. */
    private class Control(context: Context, icon: Int, label: String) : ImageButton(context) {
        init {
            setImageResource(icon)
            contentDescription = label
        }

        override fun performClick(): Boolean = isEnabled && super.performClick()
    }

    lateinit var messageView: EditText
        private set
    lateinit var sendView: View
        private set
    lateinit var cameraView: View
        private set
    lateinit var emojiView: View
        private set
    lateinit var attachmentView: View
        private set
    lateinit var recordView: View
        private set
    private lateinit var contentView: FrameLayout
    private lateinit var optionsView: HorizontalScrollView
    private lateinit var optionsRow: LinearLayout
    private var recordingListener: RecordingListener? = null
    private var animateOptions = true
    private var recording = false
    private var locked = false

    @SuppressLint("ClickableViewAccessibility")
    fun initView(container: ViewGroup) {
        val context = container.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        contentView = FrameLayout(context)
        root.addView(contentView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        optionsRow = LinearLayout(context)
        optionsView = HorizontalScrollView(context).apply {
            visibility = View.GONE
            addView(optionsRow)
        }
        root.addView(optionsView, MATCH_PARENT, WRAP_CONTENT)

        val bar = LinearLayout(context).apply { gravity = android.view.Gravity.CENTER_VERTICAL }
        emojiView = Control(context, android.R.drawable.ic_menu_edit, "Emoji")
        attachmentView = Control(context, android.R.drawable.ic_input_add, "Attach").apply {
            setOnClickListener {
                if (optionsView.visibility == View.VISIBLE) hideAttachmentOptionView() else showAttachmentOptionView()
            }
        }
        messageView = EditText(context).apply { maxLines = 4 }
        cameraView = Control(context, android.R.drawable.ic_menu_camera, "Camera")
        sendView = Control(context, android.R.drawable.ic_menu_send, "Send").apply { visibility = View.GONE }
        recordView = Control(context, android.R.drawable.ic_btn_speak_now, "Record").apply {
            setOnTouchListener { v, event -> onRecordTouch(v, event) }
        }
        // Send shows while there is text to send, record while the field is empty.
        messageView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val hasText = !s.isNullOrBlank()
                sendView.visibility = if (hasText) View.VISIBLE else View.GONE
                recordView.visibility = if (hasText) View.GONE else View.VISIBLE
            }
        })
        bar.addView(emojiView)
        bar.addView(attachmentView)
        bar.addView(messageView, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        bar.addView(cameraView)
        bar.addView(sendView)
        bar.addView(recordView)
        root.addView(bar, MATCH_PARENT, WRAP_CONTENT)
        container.addView(root, MATCH_PARENT, MATCH_PARENT)
    }

    /** Inflates the screen's own layout above the bar and returns it. */
    fun setContainerView(layoutRes: Int): View {
        val view = LayoutInflater.from(contentView.context).inflate(layoutRes, contentView, false)
        contentView.addView(view, MATCH_PARENT, MATCH_PARENT)
        return view
    }

    fun setRecordingListener(listener: RecordingListener) {
        recordingListener = listener
    }

    fun setAttachmentOptions(options: List<AttachmentOption>, listener: AttachmentOptionsListener) {
        optionsRow.removeAllViews()
        options.forEach { option ->
            optionsRow.addView(Button(optionsRow.context).apply {
                text = option.title
                setOnClickListener {
                    hideAttachmentOptionView()
                    listener.onClick(option)
                }
            })
        }
    }

    fun removeAttachmentOptionAnimation(remove: Boolean) {
        animateOptions = !remove
    }

    fun showEmojiIcon(show: Boolean) {
        emojiView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showCameraIcon(show: Boolean) {
        cameraView.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showAttachmentOptionView() {
        optionsView.visibility = View.VISIBLE
        if (animateOptions) {
            optionsView.alpha = 0f
            optionsView.animate().alpha(1f).setDuration(200).start()
        }
    }

    fun hideAttachmentOptionView() {
        optionsView.visibility = View.GONE
    }

    /** Turns typing, sending, recording and attaching on or off. */
    fun enableChatting(enabled: Boolean) {
        if (!enabled) {
            hideAttachmentOptionView()
            if (recording) endRecording(false)
        }
        listOf(messageView, sendView, cameraView, emojiView, attachmentView, recordView).forEach {
            it.isEnabled = enabled
            it.alpha = if (enabled) 1f else 0.4f
        }
    }

    /**
     * Press starts a recording and release completes it; releasing after sliding a button's width
     * aside cancels it; sliding up a button's height locks it until the next press, which completes it.
     */
    private fun onRecordTouch(v: View, event: MotionEvent): Boolean {
        if (!v.isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (recording && locked) endRecording(true) else {
                recording = true
                v.isPressed = true
                recordingListener?.onRecordingStarted()
            }
            MotionEvent.ACTION_MOVE -> if (recording && !locked && event.y < -v.height) {
                locked = true
                recordingListener?.onRecordingLocked()
            }
            MotionEvent.ACTION_UP -> if (recording && !locked) {
                endRecording(event.x >= -v.width && event.x <= 2 * v.width)
            }
            MotionEvent.ACTION_CANCEL -> if (recording && !locked) endRecording(false)
        }
        return true
    }

    private fun endRecording(complete: Boolean) {
        recording = false
        locked = false
        recordView.isPressed = false
        if (complete) recordingListener?.onRecordingCompleted() else recordingListener?.onRecordingCanceled()
    }
}
