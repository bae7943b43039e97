/*
 * Text-only chat entry; isError stays false unless a caller marks a failure.
 */
package com.alnorio.fluenty.ui.screen.conversation

data class ConversationMessage(
    val message: String,
    val isUser: Boolean,
    val id: String,
    val isError: Boolean = false,
)
