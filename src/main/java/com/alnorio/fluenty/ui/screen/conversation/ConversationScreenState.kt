package com.alnorio.fluenty.ui.screen.conversation

/**
 * Sealed, so a when over screen states must cover every case; each state is a singleton.
 */
sealed interface ConversationScreenState {
    data object Initial : ConversationScreenState
    data object RecognizingSpeech : ConversationScreenState
    data object ProcessingSpeech : ConversationScreenState
    data object ListeningToResponse : ConversationScreenState
    data object Retry : ConversationScreenState
}
