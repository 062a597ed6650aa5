// A small replacement for the outside audio player library's AudioSenseiListObserver, written for this
// app: one player plays at a time, and what plays stops when the registered lifecycle ends.
package com.garvavia.audioplayer.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class AudioSenseiListObserver private constructor() {
    private var playing: AudioSenseiPlayerView? = null

    fun registerLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                playing?.stop()
                playing = null
            }
        })
    }

    internal fun onPlay(player: AudioSenseiPlayerView) {
        if (playing !== player) playing?.stop()
        playing = player
    }

    companion object {
        private val instance = AudioSenseiListObserver()

        @JvmStatic
        fun getInstance(): AudioSenseiListObserver = instance
    }
}
