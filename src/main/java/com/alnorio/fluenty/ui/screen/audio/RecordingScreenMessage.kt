/*
 * Immutable recording-screen chat entry whose nullable file lets it hold text without audio.
 */
package com.alnorio.fluenty.ui.screen.audio

import java.io.File

data class RecordingScreenMessage(
    val file: File?,
    val message: String,
    val isUser: Boolean,
    val id: String,
    val isAudioPlaying: Boolean,
    val isError: Boolean = false,
)
