/*
 * Seven singleton states for the audio recording screen; sealing lets a when over them be
 * exhaustive without an else branch.
 */
package com.alnorio.fluenty.ui.screen.audio

sealed interface AudioRecordScreenState {
    data object Initial : AudioRecordScreenState
    data object RecordingAudio : AudioRecordScreenState
    data object ProcessingRecording : AudioRecordScreenState
    data object ListeningToResponse : AudioRecordScreenState
    data object PlayingRecording : AudioRecordScreenState
    /**
     * Errors are split by stage: starting a recording versus playing one back.
     */
    data object ErrorStartingRecording : AudioRecordScreenState
    data object ErrorPlayingRecording : AudioRecordScreenState
}
