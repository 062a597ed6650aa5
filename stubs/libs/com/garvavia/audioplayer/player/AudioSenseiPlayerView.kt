// A small replacement for the outside audio player library's AudioSenseiPlayerView, written for this
// app: a play/pause button and the clip's length, playing the target URL with MediaPlayer.
package com.garvavia.audioplayer.player

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Plays the setAudioTarget URL with a new MediaPlayer on the first tap, prepared asynchronously.
 * Later taps pause or resume it, or stop it if it is still preparing. Completion, errors and a
 * changed target release the player, and each start tells the shared observer.
 */
class AudioSenseiPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val playView = ImageButton(context)
    private val durationView = TextView(context)
    private var player: MediaPlayer? = null
    private var prepared = false
    private var target: String? = null

    /** The bubble that holds the controls; callers give it their background. */
    val viewAudioContainer: LinearLayout get() = this

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(playView)
        addView(durationView)
        showPlaying(false)
        playView.setOnClickListener { toggle() }
    }

    fun setAudioTarget(url: String) {
        if (url != target) stop()
        target = url
    }

    fun setDurationText(seconds: Int) {
        durationView.text = String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    private fun toggle() {
        val current = player
        when {
            current == null -> play()
            !prepared -> stop()
            current.isPlaying -> {
                current.pause()
                showPlaying(false)
            }
            else -> {
                AudioSenseiListObserver.getInstance().onPlay(this)
                current.start()
                showPlaying(true)
            }
        }
    }

    private fun play() {
        val url = target ?: return
        AudioSenseiListObserver.getInstance().onPlay(this)
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        showPlaying(true)
        try {
            mediaPlayer.setOnPreparedListener {
                prepared = true
                it.start()
            }
            mediaPlayer.setOnCompletionListener { stop() }
            mediaPlayer.setOnErrorListener { _, _, _ ->
                stop()
                true
            }
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            stop()
        }
    }

    internal fun stop() {
        player?.release()
        player = null
        prepared = false
        showPlaying(false)
    }

    private fun showPlaying(playing: Boolean) {
        playView.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        playView.contentDescription = if (playing) "Pause" else "Play"
    }
}
